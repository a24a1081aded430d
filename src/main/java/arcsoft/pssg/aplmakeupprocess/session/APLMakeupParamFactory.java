/*
 * Maps each makeup item type to its stored item format, its upper and lower resource template
 * types, and the identities that mean "no template" for those types, read from the shared config.
 * createMakeupEditSessionBy uses the format table to choose an edit-session class, with two
 * combined types special-cased. It then wires the data operation and loads the session. The
 * factory methods on the singleton build color params and items. Template-based items get their
 * empty identity from the item type through the same tables, so a type's entries in the format and
 * template switches decide both its session and its items' empty templates.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APL3DFPEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLContourTemplateColorEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLEyeColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLLipstickUnionEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateColorTwoIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTwiceTemplateColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLUpLowItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLEyebrowShapeItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLTemplateMultiColorItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLFoundationEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLHairItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLIntensityItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLLiplineESImpl;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem.APLMakeupItemFormatType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;

import java.util.ArrayList;
import java.util.HashMap;

import static arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupHairType;

/**
 * Creates the makeup items (with the empty-template identities of their types) and the edit
 * session for an item type; says which item format and template type each item type uses.
 */
public class APLMakeupParamFactory {

    /**
     * The singleton is created eagerly when the class loads, and the private constructor keeps it
     * the only instance. It holds no state, so every caller shares the same stateless factory.
     */
    private static final APLMakeupParamFactory s_instance = new APLMakeupParamFactory();

    private APLMakeupParamFactory() {
    }

    /**
     * The item and color-param factory methods are instance methods reached through this. The
     * lookup tables and session creation are static.
     */
    public static APLMakeupParamFactory sharedInstance() {
        return s_instance;
    }

    // ------------------------------------------------------------------ type tables

    /** The item format each item type is stored in. */
    public static APLMakeupItemFormatType getItemFormatTypeByItemType(APLMakeupItemType itemType) {
        // The null guard matters because a switch on a null enum throws NullPointerException. Null
        // is treated like Unknown, so createMakeupEditSessionBy falls to its default branch and
        // returns null.
        if (itemType == null) {
            return APLMakeupItemFormatType.APLMakeupItemFormatType_Unknown;
        }
        switch (itemType) {
            case APLMakeupItemType_Unknown:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Unknown;
            case APLMakeupItemType_Foundation:
            case APLMakeupItemType_Lipstick:
            case APLMakeupItemType_EyebrowDye:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Color;
            case APLMakeupItemType_Beard:
            case APLMakeupItemType_TextureEyebrow:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TemplateColor;
            case APLMakeupItemType_Blush:
            case APLMakeupItemType_Eyeshadow:
            case APLMakeupItemType_MultiColorEyeshadow:
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_EyeshadowLower:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TemplateMultiColor;
            case APLMakeupItemType_CatchLight:
            case APLMakeupItemType_ColorEyeline_Lower:
            case APLMakeupItemType_ColorEyeline_Upper:
            case APLMakeupItemType_ColorLipstick:
            case APLMakeupItemType_DoubleEyeLid:
            case APLMakeupItemType_FacePaint:
            case APLMakeupItemType_FacePaint2:
            case APLMakeupItemType_Glitter:
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
            case APLMakeupItemType_ImgBeautySpot:
            case APLMakeupItemType_ImgFreckle:
            case APLMakeupItemType_LipTattoo:
            case APLMakeupItemType_Reflection:
            case APLMakeupItemType_Spotlight2dSticker:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TemplateIntensity;
            case APLMakeupItemType_Eyelash:
            case APLMakeupItemType_Eyeline:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TwiceTemplateColor;
            case APLMakeupItemType_Eyebrow:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TemplateColorTwoIntensity;
            case APLMakeupItemType_Hair:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Hair;
            case APLMakeupItemType_Contour:
            case APLMakeupItemType_Bronzer:
            case APLMakeupItemType_EyecolorConcealer:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TwiceMultiTemplateColor;
            case APLMakeupItemType_LipLine:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Lipline;
            case APLMakeupItemType_FaceShape:
            case APLMakeupItemType_Dimple:
            case APLMakeupItemType_Freckle:
            case APLMakeupItemType_BeautySpot:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_FaceShape;
            case APLMakeupItemType_EyeShadowUpLow:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TwiceTemplateMultiColor;
            case APLMakeupItemType_GlitterUpLow:
            // GlitterUpLow and LipstickUnion report Unknown here, yet createMakeupEditSessionBy
            // still gives them sessions through its default branch.
            case APLMakeupItemType_LipstickUnion:
                // combined items: their own record and session types, no single item format
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Unknown;
            case APLMakeupItemType_MoleRemove:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Paint;
            case APLMakeupItemType_TextureStick:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_MultiFacePaint;
            case APLMakeupItemType_Earring:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_TwiceAccessory;
            case APLMakeupItemType_EyebrowShape:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_EyebrowShape;
            case APLMakeupItemType_Glasses:
            case APLMakeupItemType_HairDecoration:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_SingleAccessory;
            case APLMakeupItemType_LipGlitter:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Lip;
            case APLMakeupItemType_IrisColor:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_EyeColor;
            // Every item type not named above lands here, so an enum constant missing from this
            // switch is treated as an intensity-only item and gets an intensity edit session.
            default:
                return APLMakeupItemFormatType.APLMakeupItemFormatType_Intensity;
        }
    }

    /** The template type of an item type (the upper one for items with two templates); null when it has none. */
    public static APLMakeupAppProvide.APLResTemplateType getResTemplateTypeByItemType(APLMakeupItemType itemType) {
        // Null returns null instead of throwing from the switch. emptyIdentityOf then receives a
        // null template type.
        if (itemType == null) {
            return null;
        }
        switch (itemType) {
            case APLMakeupItemType_Beard: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Beard;
            case APLMakeupItemType_BeautySpot: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_BeautySpot;
            // ImgBeautySpot shares BeautySpot's template type, just as ImgFreckle shares
            // Freckle's. Each pair therefore resolves to the same empty template identity.
            case APLMakeupItemType_ImgBeautySpot: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_BeautySpot;
            case APLMakeupItemType_Blush: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Blush;
            case APLMakeupItemType_Bronzer: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Bronzer;
            case APLMakeupItemType_CatchLight: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_CatchLight;
            case APLMakeupItemType_ColorEyeline_Lower: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ColorEyeline_Lower;
            case APLMakeupItemType_ColorEyeline_Upper: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ColorEyeline_Upper;
            case APLMakeupItemType_ColorLipstick: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ColorLipstick;
            case APLMakeupItemType_Contour: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourShadow;
            case APLMakeupItemType_Dimple: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Dimple;
            // DoubleEyeLid uses the upper-eyeline template type, the same one Eyeline uses for its
            // upper template.
            case APLMakeupItemType_DoubleEyeLid: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Upper;
            case APLMakeupItemType_Earring: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Earring;
            case APLMakeupItemType_Eyebrow:
            // Eyebrow and TextureEyebrow fall through to one template type, although their item
            // formats differ.
            case APLMakeupItemType_TextureEyebrow: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyebrow;
            case APLMakeupItemType_EyecolorConcealer: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerShadow;
            case APLMakeupItemType_Eyelash: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Upper;
            case APLMakeupItemType_Eyeline: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Upper;
            case APLMakeupItemType_Eyeshadow:
            case APLMakeupItemType_MultiColorEyeshadow: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeshadow;
            // For EyeShadowUpLow this gives only the upper type. Its lower type, EyeshadowLower,
            // comes from getLowerResTemplateTypeByItemType.
            case APLMakeupItemType_EyeShadowUpLow:
            case APLMakeupItemType_EyeshadowUpper: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowUpper;
            case APLMakeupItemType_EyeshadowLower: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower;
            case APLMakeupItemType_FacePaint: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint;
            case APLMakeupItemType_FacePaint2: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2;
            case APLMakeupItemType_FaceShape: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FaceShape;
            case APLMakeupItemType_Freckle:
            case APLMakeupItemType_ImgFreckle: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Freckle;
            case APLMakeupItemType_Glasses: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Glasses;
            case APLMakeupItemType_Glitter: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Glitter;
            // GlitterUpLow and ColorGlitter_Upper share the upper-glitter template type with
            // GlitterUpper, and the two lower variants share the lower one.
            case APLMakeupItemType_GlitterUpLow:
            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_GlitterUpper: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_GlitterUpper;
            case APLMakeupItemType_ColorGlitter_Lower:
            case APLMakeupItemType_GlitterLower: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_GlitterLower;
            // Hair items use the wig template type. Only wig hair items carry a template identity.
            case APLMakeupItemType_Hair: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Wig;
            case APLMakeupItemType_HairDecoration: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairDecoration;
            case APLMakeupItemType_IrisColor: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_IrisColor;
            case APLMakeupItemType_LipTattoo: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_LipTattoo;
            case APLMakeupItemType_Reflection: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Reflection;
            case APLMakeupItemType_Spotlight2dSticker: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Spotlight2dSticker;
            case APLMakeupItemType_TextureStick: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_TextureStick;
            // Types with no template land here, such as Foundation, Lipstick, EyebrowDye, LipLine,
            // MoleRemove, EyebrowShape, LipGlitter, LipstickUnion and Unknown, so their empty
            // identity is looked up with a null type.
            default: return null;
        }
    }

    /** The lower template type of the items with two templates, else the item's own. */
    public static APLMakeupAppProvide.APLResTemplateType getLowerResTemplateTypeByItemType(APLMakeupItemType itemType) {
        // There is no null guard here. A null itemType makes this switch throw
        // NullPointerException before the fallback runs, so callers must pass a non-null type.
        switch (itemType) {
            // Only the six two-template types listed here differ from the upper lookup. For
            // example, Contour gives ContourShadow as upper and ContourLight as lower, and Eyelash
            // gives Eyelash_Upper and Eyelash_Lower.
            case APLMakeupItemType_Eyelash: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyelash_Lower;
            case APLMakeupItemType_Eyeline: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Eyeline_Lower;
            case APLMakeupItemType_EyeShadowUpLow: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower;
            case APLMakeupItemType_GlitterUpLow: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_GlitterLower;
            case APLMakeupItemType_Contour: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_ContourLight;
            case APLMakeupItemType_EyecolorConcealer: return APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyecolorConcealerLight;
            // For single-template types the lower type equals the upper one; Blush returns the
            // Blush template type from both methods.
            default: return getResTemplateTypeByItemType(itemType);
        }
    }

    /**
     * The config is read from the shared APLMakeupConfig on every call, so a config set later is
     * picked up. While it is null, every empty identity is null.
     */
    private static String emptyIdentityOf(APLMakeupAppProvide.APLResTemplateType resType) {
        APLMakeupAppProvide.APLMakeupTemplateIdentityConfig config = APLMakeupConfig.sharedInstance().templateIdentityConfig;
        return config != null ? config.getEmptyTemplateIdentityByType(resType) : null;
    }

    /** The identity meaning "no template" for the item type's (upper) template. */
    public static String getEmptyTemplateIdentityByItemType(APLMakeupItemType itemType) {
        // For Eyeline this is the empty identity of the Eyeline_Upper template type. For a type
        // without a template, the identity comes from a null template type.
        return emptyIdentityOf(getResTemplateTypeByItemType(itemType));
    }

    public static String getLowerEmptyTemplateIdentityByItemType(APLMakeupItemType itemType) {
        // For Eyeline this is the Eyeline_Lower empty identity. For single-template types it is
        // the same value getEmptyTemplateIdentityByItemType returns.
        return emptyIdentityOf(getLowerResTemplateTypeByItemType(itemType));
    }

    // ------------------------------------------------------------------ edit sessions

    /**
     * The edit session of the item type, reading and writing items through dataOperation; null for
     * item types that have no session.
     */
    public static APLMakeupItemEditSession createMakeupEditSessionBy(APLMakeupItemType itemType,
                                                                     APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation) {
        // The local is typed as the implementation class so setDataOperation and loadSessionData
        // can be called before it is returned as the public interface.
        APLMakeupItemEditSessionImpl session;
        // The item format, not the item type, picks the session class. The item type is passed to
        // most of them, so one class can serve several types, for example every TemplateIntensity
        // type.
        switch (getItemFormatTypeByItemType(itemType)) {
            case APLMakeupItemFormatType_Intensity:
                session = APLIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_Hair:
                // The hair session is the only one created without the item type; there is just
                // one hair item type.
                session = APLHairItemEditSessionImpl.createWith();
                break;
            case APLMakeupItemFormatType_Lipline:
                session = APLLiplineESImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_FaceShape:
                session = APL3DFPEditSessionImpl.createSessionWith(itemType);
                break;
            case APLMakeupItemFormatType_Color:
                // Within the Color format only Foundation gets its own session class; Lipstick and
                // EyebrowDye get the plain color session.
                session = itemType == APLMakeupItemType.APLMakeupItemType_Foundation
                        ? APLFoundationEditSessionImpl.createWith(itemType) : APLColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateIntensity:
                session = APLTemplateIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateMultiColor:
                session = APLTemplateMultiColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_EyebrowShape:
                session = APLEyebrowShapeItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateColor:
                session = APLTemplateColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TemplateColorTwoIntensity:
                session = APLTemplateColorTwoIntensityItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceTemplateColor:
                session = APLTwiceTemplateColorItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceMultiTemplateColor:
                // Contour, Bronzer and EyecolorConcealer all use the contour session, matching
                // their shared light/shadow template pair.
                session = APLContourTemplateColorEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_TwiceTemplateMultiColor:
                // The up-low session class serves EyeShadowUpLow here and GlitterUpLow in the
                // default branch below.
                session = APLUpLowItemEditSessionImpl.createWith(itemType);
                break;
            case APLMakeupItemFormatType_EyeColor:
                session = APLEyeColorItemEditSessionImpl.createWith(itemType);
                break;
            // This branch is reached by the Unknown, Paint, MultiFacePaint, TwiceAccessory,
            // SingleAccessory and Lip formats. Of their types, only GlitterUpLow and LipstickUnion
            // get a session; MoleRemove, TextureStick, Earring, Glasses, HairDecoration,
            // LipGlitter, Unknown and null get none.
            default:
                // the combined items have a session of their own, though no item format
                if (itemType == APLMakeupItemType.APLMakeupItemType_GlitterUpLow) {
                    session = APLUpLowItemEditSessionImpl.createWith(itemType);
                } else if (itemType == APLMakeupItemType.APLMakeupItemType_LipstickUnion) {
                    session = APLLipstickUnionEditSessionImpl.createWith(itemType);
                } else {
                    session = null;
                }
                break;
        }
        // The data operation is attached before loadSessionData runs, so it is already in place
        // during the load. When there is no session, dataOperation is simply unused.
        if (session != null) {
            session.setDataOperation(dataOperation);
            session.loadSessionData();
        }
        return session;
    }

    // ------------------------------------------------------------------ color params

    public APLMakeupColorParamItemImpl createColorParamItem(int colorValue, int intensity) {
        // This wraps a color value and intensity in one color param. The item methods below use it
        // to build the params they embed.
        return APLMakeupColorParamItemImpl.createWith(colorValue, intensity);
    }

    public APLMakeupColorParamTwoIntensityItemImpl createColorParamTwoIntensityItem(int colorValue, int intensity, int thickIntensity) {
        // Unlike its siblings, this param is built with a constructor followed by
        // initWithColorValue rather than a static createWith.
        return new APLMakeupColorParamTwoIntensityItemImpl().initWithColorValue(colorValue, intensity, thickIntensity);
    }

    public APLMakeupColorParamHairItemImpl createColorParamHairItem(APLHairColor hairColor, int intensity, int lightIntensity) {
        return APLMakeupColorParamHairItemImpl.createWith(hairColor, intensity, lightIntensity);
    }

    // ------------------------------------------------------------------ items

    public APLMakeupIntensityItem createMakeupIntensityItem(APLMakeupItemType itemType, int intensity, float floatIntensity) {
        APLMakeupIntensityItem item = new APLMakeupIntensityItem();
        // Intensity items made here are always enabled and have no extra tag, and they carry both
        // an integer and a float intensity.
        item.initWithItemType(itemType, true, null, intensity, floatIntensity);
        return item;
    }

    public APLMakeupColorItem createMakeupColorItem(APLMakeupItemType itemType, boolean enabled, String extraTag, int colorValue, int intensity) {
        // The raw color value and intensity are packed into a color param before the item is
        // built.
        return APLMakeupColorItem.createWith(itemType, enabled, extraTag, createColorParamItem(colorValue, intensity));
    }

    public APLMakeupTemplateIntensityItem createMakeupTemplateIntensityItem(APLMakeupItemType itemType, boolean enabled, String extraTag,
                                                                           String templateIdentity, int intensity) {
        // The empty identity comes from the item type's upper template type. If no template
        // identity config is set, it is null.
        return APLMakeupTemplateIntensityItem.createWith(itemType, enabled, extraTag, templateIdentity, intensity,
                getEmptyTemplateIdentityByItemType(itemType));
    }

    public APLMakeupTemplateColorItem createMakeupTemplateColorItem(APLMakeupItemType itemType, boolean enabled, String extraTag,
                                                                   String templateIdentity, int colorValue, int intensity) {
        // A template color item takes one color param built from colorValue and intensity, plus
        // the empty identity of its template type.
        return APLMakeupTemplateColorItem.createWith(itemType, enabled, extraTag, templateIdentity,
                createColorParamItem(colorValue, intensity), getEmptyTemplateIdentityByItemType(itemType));
    }

    public APLMakeupTemplateColorTwoIntensityItem createMakeupTemplateColorTwoIntensityItem(APLMakeupItemType itemType, boolean enabled,
                                                                                           String extraTag, String templateIdentity,
                                                                                           int colorValue, int intensity, int thickIntensity) {
        // The eyebrow-style item gets a two-intensity color param (intensity and thickIntensity)
        // and the empty identity of the Eyebrow template type.
        return APLMakeupTemplateColorTwoIntensityItem.createWith(itemType, enabled, extraTag, templateIdentity,
                createColorParamTwoIntensityItem(colorValue, intensity, thickIntensity), getEmptyTemplateIdentityByItemType(itemType));
    }

    public APLMakeupTemplateMultiColorItem createMakeupTemplateMultiColorItem(APLMakeupItemType itemType, boolean enabled, String extraTag,
                                                                             String templateIdentity,
                                                                             ArrayList<APLMakeupColorParamItemImpl> colorParamItems) {
        // The caller builds the color param list; only the empty identity is added here.
        return APLMakeupTemplateMultiColorItem.createWith(itemType, enabled, extraTag, templateIdentity, colorParamItems,
                getEmptyTemplateIdentityByItemType(itemType));
    }

    public APLMakeupTwiceTemplateColorItem createMakeupTwiceTemplateColorItem(APLMakeupItemType itemType, boolean upperEnabled,
                                                                             boolean lowerEnabled, String extraTag,
                                                                             String upperTemplateIdentity, String lowerTemplateIdentity,
                                                                             int upperColorValue, int upperIntensity,
                                                                             int lowerColorValue, int lowerIntensity) {
        // The upper color is wrapped into a param here, while the lower color value and intensity
        // are passed through raw. Both empty identities are looked up: for Eyeline, one from
        // Eyeline_Upper and one from Eyeline_Lower.
        return APLMakeupTwiceTemplateColorItem.createWith(itemType, upperEnabled, lowerEnabled, extraTag, upperTemplateIdentity,
                lowerTemplateIdentity, createColorParamItem(upperColorValue, upperIntensity),
                getEmptyTemplateIdentityByItemType(itemType), getLowerEmptyTemplateIdentityByItemType(itemType),
                lowerColorValue, lowerIntensity);
    }

    public APLTwiceMultiTemplateColorImpl createMakeupTwiceMultiTemplateColorItem(APLMakeupItemType itemType, boolean enabled,
                                                                                 String lightTag, String shadowTag,
                                                                                 HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> lightingTCMap,
                                                                                 HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowTCMap) {
        // Unlike the other template items, no empty identity is looked up here; the lighting and
        // shadow maps are passed as given.
        return APLTwiceMultiTemplateColorImpl.createWith(itemType, enabled, lightTag, shadowTag, lightingTCMap, shadowTCMap);
    }

    public APLMakeupLipItem createMakeupLipItem(APLMakeupItemType itemType, boolean enabled,
                                               APLItemsEditSessionInterface.APLMakeupLipType lipType, int colorValue, int intensity) {
        // The lip type is passed through, and the color value and intensity are wrapped into a
        // color param.
        return APLMakeupLipItem.createWith(itemType, enabled, lipType, createColorParamItem(colorValue, intensity));
    }

    public APLEyeColorItem createMakeupEyeColorItem(APLMakeupItemType itemType, boolean enabled, String extraTag, String templateIdentity,
                                                   APLMakeupColorParamThreeIntensityItemImpl colorParamItem) {
        // The three-intensity color param is passed as built by the caller, and the empty identity
        // is looked up from the IrisColor template type.
        return APLEyeColorItem.createWith(itemType, enabled, extraTag, templateIdentity, colorParamItem,
                getEmptyTemplateIdentityByItemType(itemType));
    }

    public APLColorTwiceIntensityItem createColor2IntensityItem(APLMakeupItemType itemType, boolean enabled, String extraTag,
                                                               APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        // No template is involved, so no empty identity is looked up.
        return APLColorTwiceIntensityItem.createWith(itemType, enabled, extraTag, colorParamItem);
    }

    public APLMakeupEyebrowShapeItem createEyebrowShapeItem(APLMakeupItemType itemType, boolean enabled, int widthIntensity,
                                                           int locateIntensity, int lengthenIntensity) {
        return APLMakeupEyebrowShapeItem.createWith(itemType, enabled, widthIntensity, locateIntensity, lengthenIntensity);
    }

    public APLMakeupSingleAccessoryItem createSingleAccessoryItem(APLMakeupItemType itemType, boolean enabled, String templateIdentity,
                                                                 APLMakeupParamInfo paramInfo, String emptyTemplateIdentity,
                                                                 int intensity) {
        // Here the caller supplies the empty identity instead of it being looked up from the item
        // type.
        return APLMakeupSingleAccessoryItem.createWith(itemType, enabled, templateIdentity, paramInfo, emptyTemplateIdentity, intensity);
    }

    public APLMakeupTwiceAccessoryItem createAccessoryItem(APLMakeupItemType itemType, boolean enabled, String templateIdentity,
                                                          APLMakeupTwiceAccessoryParamInfo paramInfo, String emptyTemplateIdentity,
                                                          int intensity) {
        // As with the single accessory, the empty identity comes from the caller, not from the
        // Earring template type.
        return APLMakeupTwiceAccessoryItem.createWith(itemType, enabled, templateIdentity, paramInfo, emptyTemplateIdentity, intensity);
    }

    public APLMakeupMoleRemoveItem createMoleRemoveItemWithItemInfos(ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos) {
        return APLMakeupMoleRemoveItem.createWith(itemInfos);
    }

    public APLMakeupTemplateInfo createMakeupTemplateInfo(APLMakeupItemType itemType, String templateIdentity,
                                                         APLMakeupParamInfo paramInfo, int intensity) {
        // The item type is used only to look up the empty identity; the layer itself does not keep
        // it.
        return APLMakeupTemplateInfo.createWith(templateIdentity, paramInfo, intensity, getEmptyTemplateIdentityByItemType(itemType));
    }

    /** An empty template layer with the default placement and intensity of the item type. */
    public APLMakeupTemplateInfo createDefualtMakeupTemplateInfo(APLMakeupItemType itemType) {
        // When there is no default intensity config, the intensity falls back to 0.
        APLMakeupAppProvide.APLMakeupDefaultIntensityConfig config = APLMakeupConfig.sharedInstance().defaultIntensityConfig;
        int intensity = config != null ? config.getDefaultIntensityByItemType(itemType) : 0;
        String emptyIdentity = getEmptyTemplateIdentityByItemType(itemType);
        // The template identity and the empty identity are the same string, which marks the layer
        // as holding no template. The layer uses the default placement params and the config's
        // default intensity.
        return APLMakeupTemplateInfo.createWith(emptyIdentity, APLMakeupParamInfo.createWithDefualtParam(), intensity, emptyIdentity);
    }

    public APLMakeupMultiTemplateItem createMultiTemplateItem(APLMakeupItemType itemType, boolean enabled,
                                                             ArrayList<APLMakeupTemplateInfo> templateInfos) {
        // The template list is passed as given, with no empty-layer defaults added.
        return APLMakeupMultiTemplateItem.createWith(itemType, enabled, templateInfos);
    }

    public APLMakeupHairItem createMakeupHairItemNoParam(String extraTag) {
        // Hair type None carries no template, color param or control points, yet the item is still
        // enabled.
        return APLMakeupHairItem.createWith(APLMakeupHairType.APLMakeupHairType_None, true, extraTag, null, null, null);
    }

    public APLMakeupHairItem createMakeupRealHairItemWithColorParamItem(APLMakeupColorParamHairItemImpl colorParamItem, String extraTag) {
        // A real-hair item carries only a color param, with no template or control points.
        return APLMakeupHairItem.createWith(APLMakeupHairType.APLMakeupHairType_RealHair, true, extraTag, null, colorParamItem, null);
    }

    public APLMakeupHairItem createMakeupWigHairItemWithTemplateIdentity(String templateIdentity, String extraTag,
                                                                        APLMakeupColorParamHairItemImpl colorParamItem,
                                                                        APLWigControlPointsInfo wigControlPointsInfo) {
        // A wig item is the only hair variant with a template identity and wig control points,
        // alongside its color param. No empty identity is attached.
        return APLMakeupHairItem.createWith(APLMakeupHairType.APLMakeupHairType_Wig, true, extraTag, templateIdentity,
                colorParamItem, wigControlPointsInfo);
    }
}
