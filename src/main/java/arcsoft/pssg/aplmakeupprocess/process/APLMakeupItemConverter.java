/*
 * Turns makeup items into engine parameters. fillMakeupItem switches on the item type, casts the
 * item to the class that type uses, and writes its enable flag, intensity, colors and template
 * data into the matching fields of one APLFlawlessFaceParam. It also sets the flag of the face
 * region the item works on. The other converters each read one item from a MakeupItemDictionary
 * and return null at the first missing or invalid step. Template, 3D and hair-color data all come
 * from the shared APLProcessParamDataCache, and each load passes the item's extraTag.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import java.io.File;
import java.util.ArrayList;

import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APL2DStickerParam;
import arcsoft.pssg.aplmakeupprocess.APLFaceShapeParameter;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLLiplineItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 * Turns makeup items into the engine's parameters: the flawless-face fields of each item type, the
 * 3D face paint parameters, the real hair parameter and the 2D sticker parameter.
 */
public final class APLMakeupItemConverter {

    /**
     * Only static methods are offered, so no instance is created.
     */
    private APLMakeupItemConverter() {
    }

    /** The template type of an item type; index 1 is the lower template of items with two. */
    public static APLResTemplateType convertResTemplateTypeFromMakeupItemType(APLMakeupItemType itemType, int index) {
        // Only index 1 picks the lower template type; 0 and any other value pick the main one. For
        // an Eyeline item, index 0 gives its upper template type and index 1 its lower one.
        return index == 1 ? APLMakeupParamFactory.getLowerResTemplateTypeByItemType(itemType)
                : APLMakeupParamFactory.getResTemplateTypeByItemType(itemType);
    }

    private static UserData template(APLResTemplateType type, String identity, String tag) {
        // A null type or an empty identity leaves the engine field null instead of asking the
        // cache. The tag is the item's extraTag, passed through unchanged.
        if (type == null || identity == null || identity.length() == 0) {
            return null;
        }
        return APLProcessParamDataCache.sharedInstance().loadResTemplateData(type, identity, tag);
    }

    private static int color(boolean normal, int value) {
        // When the color is not a normal color, the engine gets FF_ClearColor whatever the stored
        // value is.
        return normal ? value : APLFlawlessFaceParam.FF_ClearColor;
    }

    private static int[][] colors(ArrayList<APLMakeupColorParamItemImpl> items) {
        // Returns two parallel arrays, colors first and intensities second, with equal length. A
        // null list gives two empty arrays, so the matching ColorNum becomes 0. For example, items
        // (normal 0xFF0000, 60) and (not normal, 30) give {{0xFF0000, FF_ClearColor}, {60, 30}}.
        int n = items == null ? 0 : items.size();
        int[] c = new int[n];
        int[] i = new int[n];
        for (int k = 0; k < n; k++) {
            APLMakeupColorParamItemImpl item = items.get(k);
            c[k] = color(item.isNormalColor(), item.getColorValue());
            i[k] = item.getIntensity();
        }
        return new int[][]{c, i};
    }

    /** Writes the item's settings into the flawless-face parameter fields of its type. */
    public static void fillMakeupItem(APLMakeupItem item, APLFlawlessFaceParam p) {
        // A null item or parameter leaves everything untouched.
        if (item == null || p == null) {
            return;
        }
        // The item's own enable flag as 0 or 1. Cases that write no _Enable field (SuperGloss,
        // Gloss, LipLine, the glitter types) ignore it, and Eyeline and Eyelash use their per-half
        // flags instead.
        int en = item.isEnabled() ? 1 : 0;
        APLMakeupItemType type = item.getItemType();
        String tag = item.extraTag();
        // Each case casts to the item class that its type is built with, so an item of another
        // class under that type throws ClassCastException. Only the fields of that type are
        // written, and the rest of p keeps its earlier values.
        switch (type) {
            case APLMakeupItemType_SkinSoften:
                p.skinSoften_Enable = en;
                p.skinSoften_Intensity = intensity(item);
                // Region flags are set to 1 even for a disabled item and are never set back to 0
                // here, so a parameter reused across items keeps every region that any item
                // switched on.
                p.skinRegion_Enable = 1;
                break;
            case APLMakeupItemType_SkinWhiten:
                p.skinWhiten_Enable = en;
                p.skinWhiten_Intensity = intensity(item);
                p.skinRegion_Enable = 1;
                break;
            case APLMakeupItemType_SkinGloss:
                p.skinGloss_Enable = en;
                p.skinGloss_Intensity = intensity(item);
                p.skinRegion_Enable = 1;
                break;
            case APLMakeupItemType_DeBlemish:
                p.deBlemish_Enable = en;
                p.deBlemish_Intensity = intensity(item);
                p.skinRegion_Enable = 1;
                break;
            case APLMakeupItemType_DeBlackSpot:
                p.deBlackSpot_Enable = en;
                p.deBlackSpot_Intensity = intensity(item);
                p.skinRegion_Enable = 1;
                break;
            case APLMakeupItemType_Foundation: {
                APLMakeupColorItem c = (APLMakeupColorItem) item;
                p.foundation_Enable = en;
                p.foundation_Intensity = c.getIntensity();
                // Intensity and color come from the color item. A cleared foundation color goes to
                // the engine as FF_ClearColor while its intensity is kept.
                p.foundation_Color = color(c.isNormalColor(), c.getColorValue());
                p.faceRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_LipPlump:
                p.lipPlump_Enable = en;
                p.lipPlump_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_LipPlumpDiffer:
                p.lipPlumpDiffer_Enable = en;
                p.lipPlumpDiffer_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_LipstickPeak:
                p.lipstickPeak_Enable = en;
                p.lipstickPeak_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_LipBeauty:
                p.lipbeauty_Enable = en;
                p.lipbeauty_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_SuperGloss:
                // SuperGloss and Gloss have no enable field, so their intensity alone drives them.
                p.supergloss_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_Gloss:
                p.lipgloss_Intensity = intensity(item);
                p.mouthRegion_Enable = 1;
                break;
            case APLMakeupItemType_Lipstick: {
                APLMakeupColorItem c = (APLMakeupColorItem) item;
                p.lipstick_Enable = en;
                p.lipstick_Intensity = c.getIntensity();
                p.lipstick_Color = color(c.isNormalColor(), c.getColorValue());
                p.mouthRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_LipGlitter: {
                APLMakeupLipItem c = (APLMakeupLipItem) item;
                p.lipGlitter_Enable = en;
                // The lip type goes as its enum ordinal, and a missing type as 0, the first
                // ordinal.
                p.lipGlitter_Type = c.getLipType() == null ? 0 : c.getLipType().ordinal();
                p.lipGlitter_Intensity = c.getIntensity();
                p.lipGlitter_Color = color(c.isNormalColor(), c.getColorValue());
                p.mouthRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_LipLine: {
                APLLiplineItem c = (APLLiplineItem) item;
                // Lip line has no enable field. It writes a thickness from the item's thick
                // intensity, and its line type becomes an ordinal the same way as the glitter lip
                // type.
                p.lipLine_Intensity = c.getIntensity();
                p.lipLine_Thickness = c.getThickIntensity();
                p.lipLine_Color = color(c.isNormalColor(), c.getColorValue());
                p.lipline_type = c.getLiplineType() == null ? 0 : c.getLiplineType().ordinal();
                p.mouthRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_ColorLipstick: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.colorLipstick_Enable = en;
                p.colorLipstick_Intensity = t.getIntensity();
                // The template is loaded under the ColorLipstick type. A missing identity leaves
                // the template null while enable and intensity are still written.
                p.colorLipstick_Template = template(APLResTemplateType.APLResTemplateType_ColorLipstick, t.getTemplateIdentity(), tag);
                p.mouthRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_LipTattoo: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.liptattoo_Enable = en;
                p.liptattoo_Intensity = t.getIntensity();
                p.liptattoo_Template = template(APLResTemplateType.APLResTemplateType_LipTattoo, t.getTemplateIdentity(), tag);
                p.mouthRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Blush: {
                APLMakeupTemplateMultiColorItem t = (APLMakeupTemplateMultiColorItem) item;
                // Blush takes several colors, one intensity each. ColorNum is taken from the array
                // that is passed, so the count and the arrays always match.
                int[][] c = colors(t.getColorParamItems());
                p.blush_Enable = en;
                p.blush_Template = template(APLResTemplateType.APLResTemplateType_Blush, t.getTemplateIdentity(), tag);
                p.blush_ColorNum = c[0].length;
                p.blush_Color = c[0];
                p.blush_Intensity = c[1];
                p.faceRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Eyeshadow:
            // Eyeshadow and EyeshadowUpper fill the same fields. Their template type comes from
            // the factory with index 0, so each type loads its own kind of template.
            case APLMakeupItemType_EyeshadowUpper: {
                APLMakeupTemplateMultiColorItem t = (APLMakeupTemplateMultiColorItem) item;
                int[][] c = colors(t.getColorParamItems());
                p.eyeshadow_Enable = en;
                p.eyeshadow_Template = template(convertResTemplateTypeFromMakeupItemType(type, 0), t.getTemplateIdentity(), tag);
                p.eyeshadow_ColorNum = c[0].length;
                p.eyeshadow_Color = c[0];
                p.eyeshadow_Intensity = c[1];
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_EyeshadowLower: {
                APLMakeupTemplateMultiColorItem t = (APLMakeupTemplateMultiColorItem) item;
                int[][] c = colors(t.getColorParamItems());
                p.eyeshadowlower_Enable = en;
                // The lower eyeshadow uses its own fields and a fixed EyeshadowLower template
                // type.
                p.eyeshadowlower_Template = template(APLResTemplateType.APLResTemplateType_EyeshadowLower, t.getTemplateIdentity(), tag);
                p.eyeshadowlower_ColorNum = c[0].length;
                p.eyeshadowlower_Color = c[0];
                p.eyeshadowlower_Intensity = c[1];
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_MultiColorEyeshadow: {
                APLMakeupTemplateMultiColorItem t = (APLMakeupTemplateMultiColorItem) item;
                p.multicolor_eyeshadow_Enable = en;
                p.multicolor_eyeshadow_Template = template(APLResTemplateType.APLResTemplateType_Eyeshadow, t.getTemplateIdentity(), tag);
                ArrayList<APLMakeupColorParamItemImpl> items = t.getColorParamItems();
                // Only the first color's intensity is passed, and no colors are written. A null or
                // empty color list gives 0.
                p.multicolor_eyeshadow_Intensity = (items != null && !items.isEmpty()) ? items.get(0).getIntensity() : 0;
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Glitter:
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_ColorGlitter_Upper: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.glitter_Intensity = t.getIntensity();
                // These three types share the upper glitter fields, and each loads the template
                // type the factory maps it to. Glitter has no enable field.
                p.glitter_Template = template(convertResTemplateTypeFromMakeupItemType(type, 0), t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_ColorGlitter_Lower: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.glitterlower_Intensity = t.getIntensity();
                // Index 0 is used even for the lower types, because the factory maps the lower
                // item type itself to its template type.
                p.glitterlower_Template = template(convertResTemplateTypeFromMakeupItemType(type, 0), t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_ColorEyeline_Upper: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.colorEyeline_Enable = en;
                p.colorEyeline_Intensity = t.getIntensity();
                p.upperColorEyeLine_Template = template(APLResTemplateType.APLResTemplateType_ColorEyeline_Upper, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_ColorEyeline_Lower: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.lowerColorEyeline_Enable = en;
                p.lowerColorEyeline_Intensity = t.getIntensity();
                p.lowerColorEyeLine_Template = template(APLResTemplateType.APLResTemplateType_ColorEyeline_Lower, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Eyeline:
            case APLMakeupItemType_Eyelash: {
                APLMakeupTwiceTemplateColorItem t = (APLMakeupTwiceTemplateColorItem) item;
                // true selects the upper half and false the lower one. Either half may be null,
                // and a null half is sent as intensity 0 with FF_ClearColor.
                APLMakeupColorParamItemImpl upper = t.colorParamItem(true);
                APLMakeupColorParamItemImpl lower = t.colorParamItem(false);
                // The upper template type comes from index 0 and the lower one from index 1 of the
                // same item type, each half with its own identity.
                UserData upperTpl = template(convertResTemplateTypeFromMakeupItemType(type, 0), t.getUpperTemplateIdentity(), tag);
                UserData lowerTpl = template(convertResTemplateTypeFromMakeupItemType(type, 1), t.getLowerTemplateIdentity(), tag);
                // Each half carries its own enable flag, taken from isEnabled(true) and
                // isEnabled(false) rather than from the item-wide flag.
                int upperEn = t.isEnabled(true) ? 1 : 0;
                int lowerEn = t.isEnabled(false) ? 1 : 0;
                // The two types share the work above and differ only in which engine fields get
                // the values.
                if (type == APLMakeupItemType.APLMakeupItemType_Eyeline) {
                    p.eyeline_Enable = upperEn;
                    p.eyeline_Intensity = upper != null ? upper.getIntensity() : 0;
                    p.eyeline_Color = upper != null ? color(upper.isNormalColor(), upper.getColorValue()) : APLFlawlessFaceParam.FF_ClearColor;
                    p.lowerEyeline_Enable = lowerEn;
                    p.lowerEyeline_Intensity = lower != null ? lower.getIntensity() : 0;
                    p.lowerEyeline_Color = lower != null ? color(lower.isNormalColor(), lower.getColorValue()) : APLFlawlessFaceParam.FF_ClearColor;
                    p.upperEyeline_Template = upperTpl;
                    p.lowerEyeline_Template = lowerTpl;
                } else {
                    p.eyelash_Enable = upperEn;
                    p.eyelash_Intensity = upper != null ? upper.getIntensity() : 0;
                    p.eyelash_Color = upper != null ? color(upper.isNormalColor(), upper.getColorValue()) : APLFlawlessFaceParam.FF_ClearColor;
                    p.lowerEyelash_Enable = lowerEn;
                    p.lowerEyelash_Intensity = lower != null ? lower.getIntensity() : 0;
                    p.lowerEyelash_Color = lower != null ? color(lower.isNormalColor(), lower.getColorValue()) : APLFlawlessFaceParam.FF_ClearColor;
                    p.upperEyelash_Template = upperTpl;
                    p.lowerEyelash_Template = lowerTpl;
                }
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Eyebrow: {
                APLMakeupTemplateColorTwoIntensityItem t = (APLMakeupTemplateColorTwoIntensityItem) item;
                p.eyebrow_Enable = en;
                p.eyebrow_Intensity = t.getIntensity();
                // Eyebrow adds a thickness intensity beside the color intensity.
                p.eyebrow_Thick_Intensity = t.getThickIntensity();
                p.eyebrow_Color = color(t.isNormalColor(), t.getColorValue());
                p.eyebrow_Template = template(APLResTemplateType.APLResTemplateType_Eyebrow, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_TextureEyebrow: {
                APLMakeupTemplateColorItem t = (APLMakeupTemplateColorItem) item;
                p.textureEyebrow_Enable = en;
                p.textureEyebrow_Intensity = t.getIntensity();
                p.textureEyebrow_Color = color(t.isNormalColor(), t.getColorValue());
                // The texture eyebrow loads its template under the same Eyebrow template type as
                // the plain eyebrow.
                p.textureEyebrow_Template = template(APLResTemplateType.APLResTemplateType_Eyebrow, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_EyebrowDye: {
                APLMakeupColorItem c = (APLMakeupColorItem) item;
                p.eyebrowDye_Enable = en;
                p.eyebrowDye_Intensity = c.getIntensity();
                p.eyebrowDye_Color = color(c.isNormalColor(), c.getColorValue());
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_IrisColor: {
                APLEyeColorItem c = (APLEyeColorItem) item;
                p.irisColor_Enable = en;
                p.irisColor_Intensity = c.getIntensity();
                // Iris color writes three intensities (overall, texture and area) beside its color
                // and template.
                p.irisColor_TextureIntensity = c.getTextureIntensity();
                p.irisColor_AreaIntensity = c.getAreaIntensity();
                p.irisColor_Color = color(c.isNormalColor(), c.getColorValue());
                p.irisColor_Template = template(APLResTemplateType.APLResTemplateType_IrisColor, c.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_EyeSize:
                p.eyeSize_Enable = en;
                // These eye items are plain intensity items and fill an enable flag and intensity
                // through intensity(item).
                p.eyeSize_Intensity = intensity(item);
                p.eyeRegion_Enable = 1;
                break;
            case APLMakeupItemType_PupilBright:
                p.pupilBright_Enable = en;
                p.pupilBright_Intensity = intensity(item);
                p.eyeRegion_Enable = 1;
                break;
            case APLMakeupItemType_EyeBrighten:
                p.eyeBrighten_Enable = en;
                p.eyeBrighten_Intensity = intensity(item);
                p.eyeRegion_Enable = 1;
                break;
            case APLMakeupItemType_DePouch:
                p.dePouch_Enable = en;
                p.dePouch_Intensity = intensity(item);
                p.eyeRegion_Enable = 1;
                break;
            case APLMakeupItemType_EyeWhite:
                p.eyeWhite_Enable = en;
                p.eyeWhite_Intensity = intensity(item);
                p.eyeRegion_Enable = 1;
                break;
            case APLMakeupItemType_DoubleEyeLid: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.doubleEyeLid_Enable = en;
                p.doubleEyeLid_Intensity = t.getIntensity();
                // The double eyelid template is loaded under the Eyeline_Upper template type.
                p.doubleEyeLid_Template = template(APLResTemplateType.APLResTemplateType_Eyeline_Upper, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_CatchLight: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.catchLight_Enable = en;
                p.catchLight_Intensity = t.getIntensity();
                // Catch light, reflection and face paint follow the template + intensity pattern,
                // each with its own template type.
                p.catchLight_Template = template(APLResTemplateType.APLResTemplateType_CatchLight, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_Reflection: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.reflection_Enable = en;
                p.reflection_Intensity = t.getIntensity();
                p.reflection_Template = template(APLResTemplateType.APLResTemplateType_Reflection, t.getTemplateIdentity(), tag);
                p.eyeRegion_Enable = 1;
                break;
            }
            case APLMakeupItemType_FacePaint: {
                APLMakeupTemplateIntensityItem t = (APLMakeupTemplateIntensityItem) item;
                p.facePaint_Enable = en;
                p.facePaint_Intensity = t.getIntensity();
                p.facePaint_Template = template(APLResTemplateType.APLResTemplateType_FacePaint, t.getTemplateIdentity(), tag);
                // Face paint turns on the face region, not the eye region.
                p.faceRegion_Enable = 1;
                break;
            }
            default:
                // Face reshape, 3D, hair, sticker and accessory items are not flawless-face fields.
                break;
        }
    }

    private static int intensity(APLMakeupItem item) {
        // An item that is not an intensity item gives 0, so a mismatched item type sends intensity
        // 0 instead of failing.
        return item instanceof APLMakeupIntensityItem ? ((APLMakeupIntensityItem) item).getIntensity() : 0;
    }

    /** The face shape item as a 3D parameter; null when there is none or it is not valid. */
    public static APLFaceShapeParameter convertFaceShapeParameter(MakeupItemDictionary items) {
        // The face shape uses the general 3D path with the FaceShape type.
        return convert3DMakeupParameter(items, APLMakeupItemType.APLMakeupItemType_FaceShape);
    }

    /** A face shape, freckle, dimple or beauty spot item as a 3D parameter with its template image. */
    public static APLFaceShapeParameter convert3DMakeupParameter(MakeupItemDictionary items, APLMakeupItemType type) {
        // Returns null when the dictionary is missing, when the item is absent, is not a face
        // shape item or is invalid, or when its template is the empty one.
        if (items == null) {
            return null;
        }
        APLMakeupItem item = items.get(type);
        if (!(item instanceof APLMakeupFaceShapeItem) || !item.isValidParam()) {
            return null;
        }
        APLMakeupFaceShapeItem shape = (APLMakeupFaceShapeItem) item;
        if (!shape.isNormalTemplate()) {
            return null;
        }
        // The template data is looked up by type, identity and tag. If it is missing, the
        // parameter is still built, with a null template image.
        APLLRUCacheObject.APLLRUCacheItem3DMakeupTemplate templateData = APLProcessParamDataCache.sharedInstance()
                .load3DMakeupTemplateDataByTemplateIdentity(type, shape.getTemplateIdentity(), shape.extraTag());
        return new APLFaceShapeParameter(shape.modelIdentity(), shape.getTemplateIdentity(), shape.extraTag(),
                templateData != null ? templateData.templateImageModel() : null, shape.getIntensity());
    }

    /** The real hair item as a recolor parameter with its color images; null when there is no real hair color. */
    public static APLRealHairParameter convertRealHairParameter(MakeupItemDictionary items) {
        // Returns null unless the hair item exists and is enabled, is of the real-hair type, has a
        // normal color, and the cache yields a color image. Wigs never take this path.
        if (items == null) {
            return null;
        }
        APLMakeupItem item = items.get(APLMakeupItemType.APLMakeupItemType_Hair);
        if (!(item instanceof APLMakeupHairItem) || !item.isEnabled()) {
            return null;
        }
        APLMakeupHairItem hair = (APLMakeupHairItem) item;
        if (hair.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair || !hair.isNormalColor()) {
            return null;
        }
        APLHairColor hairColor = hair.getHairColor();
        // The color and alpha images come from the cache by hair color and tag. Only the color
        // image must be present, so the alpha image may be null.
        APLLRUCacheObject.APLLRUCacheItemHairColor colorData = APLProcessParamDataCache.sharedInstance()
                .loadHairColorTemplate(hairColor, hair.extraTag());
        if (colorData == null || colorData.colorImageModel() == null) {
            return null;
        }
        APLRealHairParameter param = new APLRealHairParameter();
        param.hairColorType = hairColor.colorType();
        param.colorImage = colorData.colorImageModel();
        param.colorAlphaImage = colorData.colorAlphaImageModel();
        // Intensity and light intensity are copied from the item as they are.
        param.intensity = hair.getIntensity();
        param.lightIntensity = hair.getLightIntensity();
        return param;
    }

    /** The 2D sticker item as the directory of its template (template name without ".ini" in the sticker directory). */
    public static APL2DStickerParam convert2DStickerParamter(MakeupItemDictionary items) {
        // Returns null when the dictionary, a valid sticker item with a real template, the
        // resource provider, or its sticker directory is missing.
        if (items == null) {
            return null;
        }
        APLMakeupItem item = items.get(APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker);
        if (!(item instanceof APLMakeupTemplateIntensityItem) || !item.isValidParam()) {
            return null;
        }
        APLMakeupTemplateIntensityItem sticker = (APLMakeupTemplateIntensityItem) item;
        // isNormalTemplate guarantees a non-empty identity, so the name below is not null.
        if (!sticker.isNormalTemplate()) {
            return null;
        }
        APLMakeupAppProvide.APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        // The sticker directory comes from the app's resource content provider in the shared
        // config, and without a provider the result is null.
        String dir = provider != null ? provider.getResDir(APLResTemplateType.APLResTemplateType_Spotlight2dSticker) : null;
        if (dir == null) {
            return null;
        }
        String name = sticker.getTemplateIdentity();
        // A trailing ".ini" is cut off, so "rose.ini" becomes "rose" and the path is the sticker
        // directory joined with "rose"; a name without the suffix is used as it is.
        if (name.endsWith(".ini")) {
            name = name.substring(0, name.length() - 4);
        }
        // File joins the directory and name with the platform separator, and getPath returns that
        // joined path without touching the file system.
        return new APL2DStickerParam(new File(dir, name).getPath());
    }
}
