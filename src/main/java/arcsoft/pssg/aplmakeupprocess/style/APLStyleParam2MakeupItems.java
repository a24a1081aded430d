/*
 * Turns serialized style data into a MakeupItemDictionary keyed by APLMakeupItemType.
 * parseStyleWith chooses text or JSON decoding, runs DataStyleParser, validates the result, then
 * reads each parameter group and passes every non-null group to a private parse method. Those
 * methods turn enable flags, nullable Integer intensities, colours and template identities into
 * items through the APLMakeupParamFactory singleton. They all write into the one dictionary handed
 * down, which is the only mutable state they share. After every group is read, transformMakeupItem
 * moves intensities between the types named in the config map, and initialAdjust is called last.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.Data2dStickerParam;
import arcsoft.aisg.dataprovider.DataBeardParam;
import arcsoft.aisg.dataprovider.DataBronzerParam;
import arcsoft.aisg.dataprovider.DataContourParam;
import arcsoft.aisg.dataprovider.DataEarringParam;
import arcsoft.aisg.dataprovider.DataEyecolorConcealerParam;
import arcsoft.aisg.dataprovider.DataFPaintParam;
import arcsoft.aisg.dataprovider.DataFaceShapeParam;
import arcsoft.aisg.dataprovider.DataFlawlessFaceParam;
import arcsoft.aisg.dataprovider.DataGlassesParam;
import arcsoft.aisg.dataprovider.DataHairDecorationParam;
import arcsoft.aisg.dataprovider.DataHairParam;
import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.DataTextureStickParam;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLTemplateColorParamImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLLiplineItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupEyebrowShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTwiceAccessoryParamInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Has no fields and exposes only the static parseStyleWith. Every helper is private and static,
 * reads one parameter object and adds entries to the dictionary it receives. Separate calls
 * therefore share only the factory and config singletons, never a dictionary.
 */
public class APLStyleParam2MakeupItems {

    /**
     * Builds one area entry for the contour and bronzer maps. A null param, or a param without a
     * template, yields null, and callers read that as "leave this area out of the map". Otherwise
     * the area's colour and intensity go into a new colour item, which is paired with the template
     * identity.
     */
    private static APLTemplateColorParamImpl createContourItem(DataContourParam.ContourItemParam param)
    {
        if (param == null ||
                param.m_template == null)
        {
            return null;
        }
        APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
        // The colour item is filled with this area's own colour and intensity before createWith
        // pairs it with the template, so each area carries its own values even when several areas
        // share one template.
        colorParamItem.initWithColorValue(param.m_color, param.m_intensity);
        return APLTemplateColorParamImpl.createWith(param.m_template, colorParamItem);
    }

    /**
     * Uses the same null rule and construction as createContourItem. A separate method is needed
     * because the concealer area parameter is a different nested class with the same fields. A
     * null param or template returns null, so parseEyecolorConcealerParameter skips that area.
     */
    private static APLTemplateColorParamImpl createEyecolorConcealerItem(DataEyecolorConcealerParam.EyecolorConcealerItemParam param)
    {
        if (param == null ||
                param.m_template == null)
        {
            return null;
        }
        APLMakeupColorParamItemImpl colorParamItem = new APLMakeupColorParamItemImpl();
        colorParamItem.initWithColorValue(param.m_color, param.m_intensity);
        return APLTemplateColorParamImpl.createWith(param.m_template, colorParamItem);
    }

    /**
     * Maps the numeric hair_Type to a session hair type: 1 gives RealHair, 2 gives Wig, and every
     * other value (0, 3 or 7 alike) stays None. The caller treats None as "no hair colouring" and
     * builds a parameterless item, so an unknown code in the data turns colour handling off
     * instead of failing. hairParam is dereferenced at once and must not be null.
     */
    private static APLItemsEditSessionInterface.APLMakeupHairType getHairType(DataHairParam hairParam)
    {
        APLItemsEditSessionInterface.APLMakeupHairType hairType = APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None;
        // The switch has no default branch; any value other than 1 or 2 leaves the initial None in
        // place.
        switch (hairParam.hair_Type)
        {
            case 1:
                hairType = APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair;
                break;
            case 2:
                hairType = APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig;
                break;
        }
        return hairType;
    }

    /**
     * Every parse method gets the factory through here, so all items from one parse come from the
     * same shared APLMakeupParamFactory instance.
     */
    private static APLMakeupParamFactory getMakeupParamFactory()
    {
        return APLMakeupParamFactory.sharedInstance();
    }

    /**
     * Shared by the freckle, dimple and beauty spot groups, which all arrive as
     * DataFaceShapeParam. The item type comes from the param's own object type, not from which
     * getter produced it. A missing intensity counts as 0. The item is built by
     * APLMakeupFaceShapeItem itself instead of by the factory, and it is stored without a null
     * check.
     */
    private static void parse3dMakeupFaceRegionParam(DataFaceShapeParam param, MakeupItemDictionary makeupItemDictionary)
    {
        boolean enbale = param.faceShape_Enable;
        String tmpIdentity = param.faceShape_Template;
        int intensity = 0;
        // faceShape_Intensity is a boxed Integer. Assigning a null Integer to an int would throw
        // NullPointerException, so this check keeps 0 for an absent intensity. The same guard
        // appears before every Integer read in this class.
        if (param.faceShape_Intensity != null)
        {
            intensity = param.faceShape_Intensity;
        }
        // Freckle is the fallback. Any object type other than Dimple or Beautyspot, including the
        // Freckle type itself, lands on APLMakeupItemType_Freckle.
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Freckle;
        switch (param.getObjParamType())
        {
            case DPParamType_Dimple:
                itemType = APLMakeupItemType.APLMakeupItemType_Dimple;
                break;
            case DPParamType_Beautyspot:
                itemType = APLMakeupItemType.APLMakeupItemType_BeautySpot;
                break;
            default:
                break;
        }

        // createItemWith takes the chosen item type explicitly, unlike the createWith used for the
        // plain face shape group. This lets the same item class serve all three 3D types. The
        // model identity, tag and template pass through unchanged.
        APLMakeupFaceShapeItem facialSpecialEffects = APLMakeupFaceShapeItem.createItemWith(itemType,
                param.fsModelIdentity, enbale, param.faceShapeTag, tmpIdentity, intensity);
        // The key is the chosen type. The three groups therefore write three distinct keys, as
        // long as each param reports its own object type.
        makeupItemDictionary.put(itemType, facialSpecialEffects);
    }

    private static void parseBeardFaceRegionParam(DataBeardParam param, MakeupItemDictionary makeupItemDictionary)
    {
        // 胡须
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        // Beard data reuses the face paint field names (fPaint_Enable, fPaint_Template,
        // fPaint_Intensity, fp2Tag) plus mColor. mColor is a primitive int and needs no null
        // check.
        boolean enable = param.fPaint_Enable;
        String tmpIdentity = param.fPaint_Template;
        int intensity = 0;
        if (param.fPaint_Intensity != null)
        {
            intensity = param.fPaint_Intensity;
        }
        
        int color =  param.mColor;
        
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Beard;
        // Stored as a template colour item under Beard with no null check, so whatever the factory
        // returns, null included, is handed to put.
        makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateColorItem(itemType, enable, param.fp2Tag, tmpIdentity, color, intensity));
    }

    /**
     * Bronzer fills only a shadow map, with forehead, cheek, nose and chin areas and no eye area.
     * The light map and both tags are passed as null. An area appears only when createContourItem
     * returns non-null. A bronzer whose areas all lack templates therefore reaches the factory
     * with an empty shadow map.
     */
    private static void parseBronzerParameter(DataBronzerParam param, MakeupItemDictionary makeupItemDictionary)
    {
        // 阴影
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLItemsEditSessionInterface.APLMakeupContourAreaType areaType;
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowItemDictionary = new HashMap<>();
        APLTemplateColorParamImpl shadowItem;
        // Each area is handled on its own. A missing forehead param leaves only that key out,
        // while cheek, nose and chin are still tried.
        shadowItem = createContourItem(param.shadowForeheadParam);
        if (shadowItem != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;
            shadowItemDictionary.put(areaType, shadowItem);
        }
        shadowItem = createContourItem(param.shadowCheekParam);
        if (shadowItem != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek;
            shadowItemDictionary.put(areaType, shadowItem);
        }
        shadowItem = createContourItem(param.shadowNoseParam);
        if (shadowItem != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose;
            shadowItemDictionary.put(areaType, shadowItem);
        }
        shadowItem = createContourItem(param.shadowChinParam);
        if (shadowItem != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin;
            shadowItemDictionary.put(areaType, shadowItem);
        }

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Bronzer;
        // The factory decides whether the item exists. A null result leaves the Bronzer key absent
        // from the dictionary instead of storing null.
        APLTwiceMultiTemplateColorImpl item = paramFactory.createMakeupTwiceMultiTemplateColorItem(itemType, param.ACP_Enable, null, null,null, shadowItemDictionary);
        if (item != null) {
            makeupItemDictionary.put(itemType, item);
        }
    }

    /**
     * Contour uses two maps, light and shadow, each with up to five areas. These include the eye
     * area, which bronzer does not read. Areas are added independently: for example, templates
     * only on the light forehead and the shadow chin give a one-entry light map and a one-entry
     * shadow map.
     */
    private static void parseContourParameter(DataContourParam param, MakeupItemDictionary makeupItemDictionary)
    {
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLItemsEditSessionInterface.APLMakeupContourAreaType areaType;
        // Keys are area types and each area is put at most once, so no entry is overwritten within
        // a map.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> lightItemDictionary = new HashMap<>();
        APLTemplateColorParamImpl item;
        item = createContourItem(param.lightForeheadParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;
            lightItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.lightCheekParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek;
            lightItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.lightNoseParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose;
            lightItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.lightChinParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin;
            lightItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.lightEyeParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Eye;
            lightItemDictionary.put(areaType, item);
        }

        // The same item variable is reused. Each assignment is consumed by its own if before the
        // next call, so one area's value never lands under another area's key.
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowItemDictionary = new HashMap<>();
        item = createContourItem(param.shadowForeheadParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;
            shadowItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.shadowCheekParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek;
            shadowItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.shadowNoseParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose;
            shadowItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.shadowChinParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin;
            shadowItemDictionary.put(areaType, item);
        }
        item = createContourItem(param.shadowEyeParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Eye;
            shadowItemDictionary.put(areaType, item);
        }

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Contour;
        // Unlike bronzer, contour passes both tags and both maps. A null item from the factory
        // leaves Contour out of the dictionary.
        APLTwiceMultiTemplateColorImpl contourItem = paramFactory.createMakeupTwiceMultiTemplateColorItem(itemType, param.ACP_Enable,
                param.ACP_LightTag, param.ACP_ShadowTag, lightItemDictionary, shadowItemDictionary);
        if (contourItem != null) {
            makeupItemDictionary.put(itemType, contourItem);
        }
    }


    /**
     * Earrings are built as an accessory item. The main template comes from the data, and the
     * second template is the empty identity the factory reports for Earring. The parameter info
     * starts from defaults, with only the standard paint size replaced by eStandardSize.
     */
    private static void parseEarringParam(DataEarringParam earringParam, MakeupItemDictionary makeupItemDictionary)
    {
        // 耳环
        boolean eEnable = earringParam.eEnable;
        // eIntensity and eEnable are read as primitives, so there is no null fallback here, unlike
        // the Integer intensities of the flawless face fields.
        int eIntensity = earringParam.eIntensity;
        String templateIdentity = earringParam.eTemplate;
        // 耳环定位的尺寸设置
        float eStandardSize = earringParam.eStandardSize;

        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLMakeupItemType eItmeType = APLMakeupItemType.APLMakeupItemType_Earring;
        // The left template is never read from the data. It is always the empty identity for the
        // Earring type.
        String leftTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(eItmeType);
        
        // The default info is created on this call and given the data's standard paint size before
        // it reaches the factory, together with the flag, template, empty left template and
        // intensity.
        makeupItemDictionary.put(eItmeType, paramFactory.createAccessoryItem(eItmeType, eEnable, templateIdentity,
                APLMakeupTwiceAccessoryParamInfo.createWithDefualtParam().cloneWithStandardPaintSize(eStandardSize),
                leftTemplateIdentity, eIntensity));
    }

    /**
     * Reads the eye-related fields of the flawless face param into nineteen blocks, each producing
     * one item type. The blocks share the itemType variable. They are independent except that the
     * lower glitter block tests glitterItem from the main glitter block, so those two blocks must
     * stay in this order.
     */
    private static void parseEyeRegionParam(DataFlawlessFaceParam flawlessFaceParam,
                                            MakeupItemDictionary makeupItemDictionary)
    {
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();

        // 眼睛区域
        APLMakeupItemType itemType;
        {
            // 眼影
            boolean enable = flawlessFaceParam.eyeshadow_Enable;
            // A null colour count means no colours. The colour and intensity arrays are then never
            // indexed, so they may be null too.
            int colorCount;
            if (flawlessFaceParam.eyeshadow_ColorNum != null)
            {
                colorCount = flawlessFaceParam.eyeshadow_ColorNum;
            } else
            {
                colorCount = 0;
            }
            int[] colors = flawlessFaceParam.eyeshadow_Color;
            int[] intensitys = flawlessFaceParam.eyeshadow_Intensity;
            ArrayList<APLMakeupColorParamItemImpl> colorItems = new ArrayList<>();
            // Builds one colour entry per counted slot, pairing colors[i] with intensitys[i]. Both
            // arrays must hold at least colorCount elements, because a shorter array throws
            // ArrayIndexOutOfBoundsException. With eyeshadow_ColorNum 2 and three colours, only
            // the first two colours and the first two intensities are used.
            for (int i = 0; i < colorCount; i++)
            {
                colorItems.add(paramFactory.createColorParamItem(colors[i], intensitys[i]));
            }
            String tmpIdentity = flawlessFaceParam.eyeshadow_Template;

            itemType = APLMakeupItemType.APLMakeupItemType_Eyeshadow;
            // When the data marks an upper eyeshadow, the same fields are stored under
            // EyeshadowUpper instead of Eyeshadow. Only one of the two keys is written by this
            // block.
            if (flawlessFaceParam.m_bExistShadowUpper)
            {
                itemType = APLMakeupItemType.APLMakeupItemType_EyeshadowUpper;
            }
            APLMakeupItem makeupItem = paramFactory.createMakeupTemplateMultiColorItem(itemType, enable, null, tmpIdentity, colorItems);
            // A null item from the factory writes nothing. Otherwise the key comes from the item's
            // own itemType(), not from the local variable.
            if (makeupItem != null) {
                makeupItemDictionary.put(makeupItem.itemType(), makeupItem);
            }
        }
        {
            // 眼影lower
            boolean enable = flawlessFaceParam.eyeshadowlower_Enable;

            int colorCount;
            if (flawlessFaceParam.eyeshadowlower_ColorNum != null)
            {
                colorCount = flawlessFaceParam.eyeshadowlower_ColorNum;
            } else
            {
                colorCount = 0;
            }
            int[] colors = flawlessFaceParam.eyeshadowlower_Color;
            int[] intensitys = flawlessFaceParam.eyeshadowlower_Intensity;
            ArrayList<APLMakeupColorParamItemImpl> colorItems = new ArrayList<>();
            for (int i = 0; i < colorCount; i++)
            {
                colorItems.add(paramFactory.createColorParamItem(colors[i], intensitys[i]));
            }
            String tmpIdentity = flawlessFaceParam.eyeshadowlower_Template;

            // Lower eyeshadow always uses its own type; there is no upper/lower switch as in the
            // block above.
            itemType = APLMakeupItemType.APLMakeupItemType_EyeshadowLower;
            APLMakeupTemplateMultiColorItem makeupItem = paramFactory.createMakeupTemplateMultiColorItem(itemType, enable, null, tmpIdentity, colorItems);
            // A disabled lower eyeshadow is still kept when its template is a normal one. A
            // disabled one with a non-normal template is dropped and the EyeshadowLower key stays
            // absent.
            if (makeupItem != null &&
                    (enable || makeupItem.isNormalTemplate())) {
                makeupItemDictionary.put(makeupItem.itemType(), makeupItem);
            }
        }
        // Declared outside the glitter block so that the lower glitter block below can test
        // whether the main glitter item was created.
        APLMakeupTemplateIntensityItem glitterItem;
        {
            // 闪片
            boolean enable = flawlessFaceParam.glitter_Enable;

            String tmpIdentity = flawlessFaceParam.glitter_Template;
            int intensity;
            if (flawlessFaceParam.glitter_Intensity != null)
            {
                intensity = flawlessFaceParam.glitter_Intensity;
            } else
            {
                intensity = 0;
            }

            // As with eyeshadow, the upper flag moves the item to GlitterUpper. Here the key is
            // the local itemType, not the item's own type.
            itemType = APLMakeupItemType.APLMakeupItemType_Glitter;
            if (flawlessFaceParam.m_bExistGlitterUpper)
            {
                itemType = APLMakeupItemType.APLMakeupItemType_GlitterUpper;
            }
            glitterItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity);
            if (glitterItem != null) {
                makeupItemDictionary.put(itemType, glitterItem);
            }
        }
        // The do/while(false) runs once and lets break leave early. A lower glitter with no
        // template produces no item and no key at all.
        do {
            boolean enable = flawlessFaceParam.glitterlower_Enable;
            String tmpIdentity = flawlessFaceParam.glitterlower_Template;
            if (tmpIdentity == null)
            {
                break;
            }

            int intensity;
            if (flawlessFaceParam.glitterlower_Intensity != null)
            {
                intensity = flawlessFaceParam.glitterlower_Intensity;
            } else
            {
                intensity = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_GlitterLower;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity);
            // Storing depends on two things. The main glitter item from the block above must be
            // non-null, and the lower item must be enabled or have a normal template. When the
            // main glitter factory call returned null, no lower glitter is stored either.
            if (glitterItem != null &&
                    (enable || makeupItem.isNormalTemplate())) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        } while (false);
        {
            // 睫毛
            boolean enable = flawlessFaceParam.eyelash_Enable;
            // Upper and lower lashes share one twice-template colour item, with separate enable
            // flags and templates for each side.
            boolean enableLower = flawlessFaceParam.lowerEyelash_Enable;
            String tmpIdentity = flawlessFaceParam.upperEyelash_Template;
            String tmpIdentity2 = flawlessFaceParam.lowerEyelash_Template;
            int color = 0;
            if (flawlessFaceParam.eyelash_Color != null)
            {
                color = flawlessFaceParam.eyelash_Color;
            }
            // Lower colour and intensity start from the upper values and change only when the
            // lower fields are present. With eyelash_Intensity 60 and lowerEyelash_Intensity null,
            // both sides get 60. When the upper field is null too, both get 0.
            int color2 = color;
            if (flawlessFaceParam.lowerEyelash_Color != null)
            {
                color2 = flawlessFaceParam.lowerEyelash_Color;
            }
            int intensity = 0;
            if (flawlessFaceParam.eyelash_Intensity != null)
            {
                intensity = flawlessFaceParam.eyelash_Intensity;
            }
            int intensity2 = intensity;
            if (flawlessFaceParam.lowerEyelash_Intensity != null)
            {
                intensity2 = flawlessFaceParam.lowerEyelash_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Eyelash;
            // Stored without a null check, so whatever the factory returns is put under Eyelash.
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTwiceTemplateColorItem(itemType,
                    enable, enableLower, null, tmpIdentity, tmpIdentity2, color, intensity, color2, intensity2));
        }
        {
            // 眼线
            boolean enable = flawlessFaceParam.eyeline_Enable;
            // Uses the same fallback scheme as the lashes. Lower colour and intensity default to
            // the upper ones, which default to 0. For example, eyeline_Color set and
            // lowerEyeline_Color null gives both sides that colour.
            boolean enableLower = flawlessFaceParam.lowerEyeline_Enable;
            String tmpIdentity = flawlessFaceParam.upperEyeline_Template;
            String tmpIdentity2 = flawlessFaceParam.lowerEyeline_Template;
            int color = 0;
            if (flawlessFaceParam.eyeline_Color != null)
            {
                color = flawlessFaceParam.eyeline_Color;
            }
            int color2 = color;
            if (flawlessFaceParam.lowerEyeline_Color != null)
            {
                color2 = flawlessFaceParam.lowerEyeline_Color;
            }
            int intensity = 0;
            if (flawlessFaceParam.eyeline_Intensity != null)
            {
                intensity = flawlessFaceParam.eyeline_Intensity;
            }
            int intensity2 = intensity;
            if (flawlessFaceParam.lowerEyeline_Intensity != null)
            {
                intensity2 = flawlessFaceParam.lowerEyeline_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Eyeline;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTwiceTemplateColorItem(itemType,
                    enable, enableLower, null, tmpIdentity, tmpIdentity2, color, intensity, color2, intensity2));
        }
        {
            // 眉毛
            boolean enable = flawlessFaceParam.eyebrow_Enable || flawlessFaceParam.eyebrow_Thick_Enable;
            // The eyebrow is on when either the plain or the thick flag is set, so thick-only data
            // still enables it.
            String tmpIdentity = flawlessFaceParam.eyebrow_Template;
            int color = 0;
            if (flawlessFaceParam.eyebrow_Color != null)
            {
                color = flawlessFaceParam.eyebrow_Color;
            }
            int intensity = 0;
            if (flawlessFaceParam.eyebrow_Intensity != null)
            {
                intensity = flawlessFaceParam.eyebrow_Intensity;
            }
            // The thick intensity becomes the second intensity. Unlike the lash and eyeline
            // fallbacks, it defaults to 0 rather than to the first intensity.
            int intensity2 = 0;
            if (flawlessFaceParam.eyebrow_Thick_Intensity != null)
            {
                intensity2 = flawlessFaceParam.eyebrow_Thick_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Eyebrow;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateColorTwoIntensityItem(itemType, enable,
                    null, tmpIdentity, color, intensity, intensity2));
        }
        {
            // 美瞳
            boolean enable = flawlessFaceParam.irisColor_Enable;
            String tmpIdentity = flawlessFaceParam.irisColor_Template;
            int color = 0;
            if (flawlessFaceParam.irisColor_Color != null)
            {
                color = flawlessFaceParam.irisColor_Color;
            }
            int intensity = 0;
            if (flawlessFaceParam.irisColor_Intensity != null)
            {
                intensity = flawlessFaceParam.irisColor_Intensity;
            }
            // -1 means "no texture intensity". A null field and an explicit -1 are both replaced
            // below by the configured default for IrisColor, looked up with the extra argument 1.
            // Any other value, 0 included, is kept as given.
            int intensity2 = -1;
            if (flawlessFaceParam.irisColor_TextureIntensity != null)
            {
                intensity2 = flawlessFaceParam.irisColor_TextureIntensity;
            }
            if (intensity2 == -1)
            {
                intensity2 = APLMakeupConfig.sharedInstance().defaultIntensityConfig.getDefaultIntensityByItemType(APLMakeupItemType.APLMakeupItemType_IrisColor, 1);
            }
            // Area intensity defaults to 0 when absent and has no config fallback.
            int intensity3 = 0;
            if (flawlessFaceParam.irisColor_AreaIntensity != null)
            {
                intensity3 = flawlessFaceParam.irisColor_AreaIntensity;
            }

            // The three intensities go into one colour item built here directly, in the order
            // main, texture, area. That item is then handed to createMakeupEyeColorItem together
            // with the template.
            APLMakeupColorParamThreeIntensityItemImpl color_intensity = new APLMakeupColorParamThreeIntensityItemImpl();
            color_intensity.initWithColorValue(color, intensity, intensity2, intensity3);

            itemType = APLMakeupItemType.APLMakeupItemType_IrisColor;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupEyeColorItem(itemType, enable, null, tmpIdentity, color_intensity));
        }
        {
            // 反光
            boolean enable = flawlessFaceParam.reflection_Enable;
            // Reflection is a template intensity item stored without a null check. A disabled
            // reflection keeps its data intensity, because only the enable flag carries the on/off
            // state here.
            String tmpIdentity = flawlessFaceParam.reflection_Template;
            int intensity;
            if (flawlessFaceParam.reflection_Intensity != null)
            {
                intensity = flawlessFaceParam.reflection_Intensity;
            } else
            {
                intensity = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Reflection;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 眼睛提亮
            boolean enable = flawlessFaceParam.eyeBrighten_Enable;
            // Intensity-only items carry no enable flag, so a disabled effect is encoded by
            // forcing both intensities to 0. eyeBrighten_Intensity 70 with the flag off yields an
            // item with 0 and 0; with the flag on, it yields 70 and 70.
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBrighten_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBrighten_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBrighten;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 大眼
            boolean enable = flawlessFaceParam.eyeBig_Enable;
            // Uses the same zero-when-disabled encoding as eye brighten, under the EyeBig type.
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBig_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBig_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBig;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 上色眼线
            boolean enable = flawlessFaceParam.colorEyeline_Enable;

            // Upper and lower colour eyelines are separate items with their own flags, templates
            // and intensities. A disabled one keeps its intensity and passes enable false to the
            // factory.
            String templateIdentity = flawlessFaceParam.upperColorEyeLine_Template;
            int intensity = 0;
            if (flawlessFaceParam.colorEyeline_Intensity != null)
            {
                intensity = flawlessFaceParam.colorEyeline_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ColorEyeline_Upper;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, templateIdentity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 下色眼线
            boolean enable = flawlessFaceParam.lowerColorEyeline_Enable;

            // Reads the lower colour eyeline fields into ColorEyeline_Lower. Turning off one side
            // does not affect the other.
            String templateIdentity = flawlessFaceParam.lowerColorEyeLine_Template;
            int intensity = 0;
            if (flawlessFaceParam.lowerColorEyeline_Intensity != null)
            {
                intensity = flawlessFaceParam.lowerColorEyeline_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ColorEyeline_Lower;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, templateIdentity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // catch light
            boolean enable = flawlessFaceParam.catchLight_Enable;
            // Catch light follows the reflection pattern: template intensity item, intensity 0
            // when absent, stored without a null check.
            String tmpIdentity = flawlessFaceParam.catchLight_Template;
            int intensity;
            if (flawlessFaceParam.catchLight_Intensity != null)
            {
                intensity = flawlessFaceParam.catchLight_Intensity;
            } else
            {
                intensity = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_CatchLight;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 去眉毛
            boolean enable = flawlessFaceParam.eyebrowRemoval_Enable;
            // Eyebrow removal reads no intensity from the data. It is all or nothing: 100 when
            // enabled and 0 otherwise, passed as both intensities.
            int intensity = 0;
            if (enable)
            {
                intensity = 100;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyebrowRemoval;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 双眼皮
            boolean enable = flawlessFaceParam.doubleEyeLid_Enable;
            // Double eyelid is a template intensity item. A null intensity becomes 0, and the item
            // is stored whatever the factory returns.
            String tmpIdentity = flawlessFaceParam.doubleEyeLid_Template;
            int intensity = 0;
            if (flawlessFaceParam.doubleEyeLid_Intensity != null)
            {
                intensity = flawlessFaceParam.doubleEyeLid_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_DoubleEyeLid;
            APLMakeupTemplateIntensityItem makeupItem = paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 眉毛染色
            boolean enable = flawlessFaceParam.eyebrowDye_Enable;
            // Eyebrow dye is a colour item without a template. Colour and intensity each default
            // to 0 when absent.
            int intensity = 0;
            if (flawlessFaceParam.eyebrowDye_Intensity != null)
            {
                intensity = flawlessFaceParam.eyebrowDye_Intensity;
            }
            int color = 0;
            if (flawlessFaceParam.eyebrowDye_Color != null)
            {
                color = flawlessFaceParam.eyebrowDye_Color;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyebrowDye;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupColorItem(itemType, enable, null, color, intensity));
        }
        {
            // 纹理眉毛
            boolean enable = flawlessFaceParam.textureEyebrow_Enable;
            // Textured eyebrow is a template colour item with a null tag. Colour and intensity
            // each default to 0.
            String tmpId = flawlessFaceParam.textureEyebrow_Template;
            int color = 0;
            if (flawlessFaceParam.textureEyebrow_Color != null)
            {
                color = flawlessFaceParam.textureEyebrow_Color;
            }
            int intensity = 0;
            if (flawlessFaceParam.textureEyebrow_Intensity != null)
            {
                intensity = flawlessFaceParam.textureEyebrow_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_TextureEyebrow;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateColorItem(itemType, enable, null, tmpId, color, intensity));
        }
        // 眉型
        boolean eyebrowShapeEnable = flawlessFaceParam.eyebrowShape_Enable;
        // 浓密
        int eyebrowWidthShapeIntensity = 0;
        // The three eyebrow shape intensities (width, locate, lengthen) each default to 0 and are
        // passed as given. The enable flag travels separately instead of zeroing them.
        if (flawlessFaceParam.eyebrowWidthShape_Intensity != null)
        {
            eyebrowWidthShapeIntensity = flawlessFaceParam.eyebrowWidthShape_Intensity;
        }
        // 居中
        int eyebrowLocateShapeIntensity = 0;
        if (flawlessFaceParam.eyebrowLocateShape_Intensity != null)
        {
            eyebrowLocateShapeIntensity = flawlessFaceParam.eyebrowLocateShape_Intensity;
        }
        // 拉长
        int eyebrowLengthenShapeIntensity = 0;
        if (flawlessFaceParam.eyebrowLengthenShape_Intensity != null)
        {
            eyebrowLengthenShapeIntensity = flawlessFaceParam.eyebrowLengthenShape_Intensity;
        }
        itemType = APLMakeupItemType.APLMakeupItemType_EyebrowShape;
        // Only this last item of the method is stored behind a null check. A null result leaves
        // EyebrowShape absent.
        APLMakeupEyebrowShapeItem makeupItem = paramFactory.createEyebrowShapeItem(itemType, eyebrowShapeEnable, eyebrowWidthShapeIntensity, eyebrowLocateShapeIntensity, eyebrowLengthenShapeIntensity);
        if (makeupItem != null)
        {
            makeupItemDictionary.put(itemType, makeupItem);
        }

    }

    /**
     * Mirrors parseContourParameter with four areas per map (forehead, cheek, nose, chin) and no
     * eye area. Each area goes through createEyecolorConcealerItem, so a missing param or template
     * leaves that area out of its map.
     */
    private static void parseEyecolorConcealerParameter(DataEyecolorConcealerParam dataParam, MakeupItemDictionary makeupItemDictionary)
    {
        // 眼彩遮瑕
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();

        APLItemsEditSessionInterface.APLMakeupContourAreaType areaType;
        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> lightItemDictionary = new HashMap<>();
        APLTemplateColorParamImpl item;
        item = createEyecolorConcealerItem(dataParam.lightForeheadParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;
            lightItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.lightCheekParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek;
            lightItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.lightNoseParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose;
            lightItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.lightChinParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin;
            lightItemDictionary.put(areaType, item);
        }

        HashMap<APLItemsEditSessionInterface.APLMakeupContourAreaType, APLTemplateColorParamImpl> shadowItemDictionary = new HashMap<>();
        item = createEyecolorConcealerItem(dataParam.shadowForeheadParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;
            shadowItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.shadowCheekParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek;
            shadowItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.shadowNoseParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Nose;
            shadowItemDictionary.put(areaType, item);
        }
        item = createEyecolorConcealerItem(dataParam.shadowChinParam);
        if (item != null) {
            areaType = APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Chin;
            shadowItemDictionary.put(areaType, item);
        }

        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_EyecolorConcealer;
        // Both tags and both maps are passed. A null result leaves EyecolorConcealer absent from
        // the dictionary.
        APLTwiceMultiTemplateColorImpl item2 = paramFactory.createMakeupTwiceMultiTemplateColorItem(itemType, dataParam.ACP_Enable,
                dataParam.ACP_LightTag, dataParam.ACP_ShadowTag, lightItemDictionary, shadowItemDictionary);
        if (item2 != null) {
            makeupItemDictionary.put(itemType, item2);
        }
    }

    /**
     * The general face paint group always becomes a FacePaint2 template intensity item carrying
     * fp2Tag. It is distinct from the FacePaint item that parseFaceRegionParam builds from the
     * flawless face fields.
     */
    private static void parseFPaintFaceRegionParam(DataFPaintParam param,
                                                   MakeupItemDictionary makeupItemDictionary)
    {
        // FACE2D
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        // The enable flag and intensity are passed as read; a disabled face paint keeps its data
        // intensity.
        boolean enable = param.fPaint_Enable;
        String tmpIdentity = param.fPaint_Template;
        int intensity = 0;
        if (param.fPaint_Intensity != null)
        {
            intensity = param.fPaint_Intensity;
        }
        
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_FacePaint2;
        makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, param.fp2Tag, tmpIdentity, intensity));
    }

    /**
     * Serves both the freckle and the beauty spot image groups. The item type comes from the
     * param's object type: IMGBeautyspot gives ImgBeautySpot and anything else gives ImgFreckle. A
     * freckle group and a beauty spot group therefore write separate keys.
     */
    private static void parseFacePaintFaceRegionParam(DataFPaintParam param,
                                                      MakeupItemDictionary makeupItemDictionary)
    {
        // FACIAL2D雀斑/美人痣
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        boolean enable = param.fPaint_Enable;
        String tmpIdentity = param.fPaint_Template;
        int intensity = 0;
        if (param.fPaint_Intensity != null)
        {
            intensity = param.fPaint_Intensity;
        }
        
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_ImgFreckle;
        switch (param.getObjParamType())
        {
            case DPParamType_IMGBeautyspot:
                itemType = APLMakeupItemType.APLMakeupItemType_ImgBeautySpot;
                break;
            default:
                break;

        }
        makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, param.fp2Tag, tmpIdentity, intensity));
    }

    /**
     * Turns the face-shaping and skin-detail fields of the flawless face param into one item per
     * type. Almost every block follows one rule: read a nullable intensity defaulting to 0, force
     * it to 0 when the flag is off, and pass it as both intensities. Only the FacePaint block
     * builds a template item. The first four blocks store unconditionally, while the blocks from
     * LipPlumpDiffer on skip a null item.
     */
    private static void parseFaceRegionParam(DataFlawlessFaceParam flawlessFaceParam,
                                             MakeupItemDictionary makeupItemDictionary)
    {
        // 脸型
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLMakeupItemType itemType;
        {
            // 瘦脸
            boolean enable = flawlessFaceParam.faceSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.faceSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.faceSlender_Intensity;
            }
            int intensity2 = intensity1;
            // With faceSlender_Intensity 35 and the flag on, both intensities are 35. With the
            // flag off or the field null, both are 0, which is how a disabled reshaping effect is
            // stored.
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_FaceSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 提升脸颊
            boolean enable = flawlessFaceParam.cheekUp_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.cheekUp_Intensity != null)
            {
                intensity1 = flawlessFaceParam.cheekUp_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_CheekUp;
            // Cheek lift follows the same rule and is stored without a null check, like the
            // slender, nose height and anti-shine blocks around it.
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 隆鼻
            boolean enable = flawlessFaceParam.noseHigh_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseHigh_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseHigh_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }
            itemType = APLMakeupItemType.APLMakeupItemType_NoseHigh;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // 去油光
            boolean enable = flawlessFaceParam.antiShine_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.antiShine_Intensity != null)
            {
                intensity1 = flawlessFaceParam.antiShine_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_AntiShine;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            makeupItemDictionary.put(itemType, makeupItem);
        }
        {
            // FACE2D
            boolean enable = flawlessFaceParam.facePaint_Enable;
            // This block passes the enable flag and the raw intensity without zeroing it when
            // disabled. It uses a null tag, unlike the FacePaint2 group, which passes fp2Tag.
            String tmpIdentity = flawlessFaceParam.facePaint_Template;
            int intensity2 = 0;
            if (flawlessFaceParam.facePaint_Intensity != null)
            {
                intensity2 = flawlessFaceParam.facePaint_Intensity;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_FacePaint;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity2));
        }
        {
            // 嘟点唇
            boolean enable = flawlessFaceParam.lipPlumpDiffer_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lipPlumpDiffer_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipPlumpDiffer_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            // From here to the end of the method, each block checks the created item for null. A
            // type the factory returns null for is left out of the dictionary instead of being
            // stored as null.
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 卧蚕
            boolean enable = flawlessFaceParam.lyingSilkworm_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lyingSilkworm_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lyingSilkworm_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LyingSilkworm;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 内瘦脸
            boolean enable = flawlessFaceParam.cheekSlender_Enable;
            // Inner cheek slender reads the cheekSlender_* fields into CheekSlender. It is
            // separate from FaceSlender, so the two intensities combine only where the items are
            // applied.
            int intensity1 = 0;
            if (flawlessFaceParam.cheekSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.cheekSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_CheekSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 小脸
            boolean enable = flawlessFaceParam.faceShrink_Enable;
            // Face shrink reads faceShrink_*. With the flag on and the intensity null, the stored
            // intensities are 0, the same as a disabled effect.
            int intensity1 = 0;
            if (flawlessFaceParam.faceShrink_Intensity != null)
            {
                intensity1 = flawlessFaceParam.faceShrink_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_FaceShrink;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 脸型重塑
            boolean enable = flawlessFaceParam.faceReshape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.faceReshape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.faceReshape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_FaceReshape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 脸部宽度
            boolean enable = flawlessFaceParam.faceWidth_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.faceWidth_Intensity != null)
            {
                intensity1 = flawlessFaceParam.faceWidth_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_FaceWidth;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼睛大小
            boolean enable = flawlessFaceParam.eyeSize_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeSize_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeSize_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeSize;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼睛宽度
            boolean enable = flawlessFaceParam.eyeWidth_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeWidth_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeWidth_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeWidth;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼睛高度
            boolean enable = flawlessFaceParam.eyeHeight_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeHeight_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeHeight_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeHeight;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼间距
            boolean enable = flawlessFaceParam.eyeDistance_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeDistance_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeDistance_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeDistance;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼睛锐利
            boolean enable = flawlessFaceParam.eyeSharpe_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeSharpe_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeSharpe_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeSharpe;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 瞳孔提亮
            boolean enable = flawlessFaceParam.pupilBright_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.pupilBright_Intensity != null)
            {
                intensity1 = flawlessFaceParam.pupilBright_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            // Pupil brightening here is an intensity-only item under PupilBright, built from
            // pupilBright_* with the same off-means-zero rule.
            itemType = APLMakeupItemType.APLMakeupItemType_PupilBright;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 瘦鼻
            boolean enable = flawlessFaceParam.noseSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 瘦颧骨
            boolean enable = flawlessFaceParam.cheekSlenderShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.cheekSlenderShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.cheekSlenderShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_CheekSlenderShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 下颚角
            boolean enable = flawlessFaceParam.jawSlenderShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.jawSlenderShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.jawSlenderShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_JawSlenderShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 下巴
            boolean enable = flawlessFaceParam.chinSlenderShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.chinSlenderShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.chinSlenderShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ChinSlenderShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }

        {
            // 鼻子大小
            boolean enable = flawlessFaceParam.noseSizeShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseSizeShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseSizeShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            // The nose size, width, bridge, lift, tip and root-width blocks that follow each read
            // their own *Shape fields into the matching *Shape type, with identical null and off
            // handling.
            itemType = APLMakeupItemType.APLMakeupItemType_NoseSizeShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻子宽度
            boolean enable = flawlessFaceParam.noseWidthShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseWidthShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseWidthShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseWidthShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻梁
            boolean enable = flawlessFaceParam.noseNarrowShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseNarrowShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseNarrowShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseNarrowShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻尖上提
            boolean enable = flawlessFaceParam.noseLiftShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseLiftShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseLiftShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseLiftShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻尖
            boolean enable = flawlessFaceParam.noseTipShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseTipShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseTipShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseTipShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻根宽度
            boolean enable = flawlessFaceParam.noseTopWidthShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseTopWidthShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseTopWidthShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼睛上挑
            boolean enable = flawlessFaceParam.eyeTiltShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeTiltShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeTiltShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            // Eye tilt and the eyebrow tilt, raise and lift blocks after it are independent types,
            // so data can enable any subset of them.
            itemType = APLMakeupItemType.APLMakeupItemType_EyeTiltShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眉毛上挑
            boolean enable = flawlessFaceParam.eyeBrowTiltShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBrowTiltShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBrowTiltShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眉毛升降
            boolean enable = flawlessFaceParam.eyeBrowRaiseShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBrowRaiseShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBrowRaiseShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 微笑
            boolean enable = flawlessFaceParam.smirkShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.smirkShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.smirkShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SmirkShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 额头
            boolean enable = flawlessFaceParam.foreheadShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.foreheadShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.foreheadShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ForeheadShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眉骨提升
            boolean enable = flawlessFaceParam.eyeBrowLiftShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBrowLiftShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBrowLiftShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowLiftShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眉形区域
            boolean enable = flawlessFaceParam.eyeBrowShapeShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeBrowShapeShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeBrowShapeShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 鼻翼
            boolean enable = flawlessFaceParam.noseWingShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.noseWingShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.noseWingShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_NoseWingShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 额头缩小
            boolean enable = flawlessFaceParam.foreheadShrinkShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.foreheadShrinkShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.foreheadShrinkShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ForeheadShrinkShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 额头宽度
            boolean enable = flawlessFaceParam.foreheadWidthShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.foreheadWidthShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.foreheadWidthShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 额头增高
            boolean enable = flawlessFaceParam.foreheadLengthen_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.foreheadLengthen_Intensity != null)
            {
                intensity1 = flawlessFaceParam.foreheadLengthen_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ForeheadLengthen;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 下颚角拉长
            boolean enable = flawlessFaceParam.jawLengthShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.jawLengthShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.jawLengthShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_JawLengthShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 下巴拉长
            boolean enable = flawlessFaceParam.chinLengthShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.chinLengthShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.chinLengthShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_ChinLengthShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眼白
            boolean enable = flawlessFaceParam.eyeWhite_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyeWhite_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyeWhite_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyeWhite;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 眉毛增强
            boolean enable = flawlessFaceParam.eyebrowEnhance_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.eyebrowEnhance_Intensity != null)
            {
                intensity1 = flawlessFaceParam.eyebrowEnhance_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_EyebrowEnhance;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 左瘦腮
            boolean enable = flawlessFaceParam.leftCheekSlender_Enable;
            // Left and right cheek slender are separate items with separate flags. Data that sets
            // only the left flag stores the right side with intensity 0, as long as the factory
            // returns an item.
            int intensity1 = 0;
            if (flawlessFaceParam.leftCheekSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.leftCheekSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LeftCheekSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 右瘦腮
            boolean enable = flawlessFaceParam.rightCheekSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.rightCheekSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.rightCheekSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_RightCheekSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 左削下巴
            boolean enable = flawlessFaceParam.leftChinSlender_Enable;
            // Left and right chin slender follow the same per-side rule as the cheek pair above.
            int intensity1 = 0;
            if (flawlessFaceParam.leftChinSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.leftChinSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LeftChinSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 右削下巴
            boolean enable = flawlessFaceParam.rightChinSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.rightChinSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.rightChinSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_RightChinSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 瘦上唇
            boolean enable = flawlessFaceParam.upperLipsSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.upperLipsSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.upperLipsSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_UpperLipsSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 瘦下唇
            boolean enable = flawlessFaceParam.lowerLipsSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lowerLipsSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lowerLipsSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LowerLipsSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 左缩腮
            boolean enable = flawlessFaceParam.leftShrinkSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.leftShrinkSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.leftShrinkSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LeftShrinkSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 右缩腮
            boolean enable = flawlessFaceParam.rightShrinkSlender_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.rightShrinkSlender_Intensity != null)
            {
                intensity1 = flawlessFaceParam.rightShrinkSlender_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_RightShrinkSlender;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 上唇峰
            boolean enable = flawlessFaceParam.lipstickPeak_Enable;
            // The upper lip peak is a reshaping item under LipstickPeak, built from lipstickPeak_*
            // fields and independent of the lipstick colour item in the mouth region.
            int intensity1 = 0;
            if (flawlessFaceParam.lipstickPeak_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipstickPeak_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LipstickPeak;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 肤色均匀
            boolean enable = flawlessFaceParam.skinColorEven_Enable;
            // The skin-detail blocks from here (even colour, black spot, reddish, wrinkle) use the
            // same intensity-only encoding as the shape blocks, with 0 for disabled.
            int intensity1 = 0;
            if (flawlessFaceParam.skinColorEven_Intensity != null)
            {
                intensity1 = flawlessFaceParam.skinColorEven_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SkinColorEven;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 淡化黑痣
            boolean enable = flawlessFaceParam.deBlackSpot_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.deBlackSpot_Intensity != null)
            {
                intensity1 = flawlessFaceParam.deBlackSpot_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_DeBlackSpot;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 弱化红血丝
            boolean enable = flawlessFaceParam.weakenReddish_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.weakenReddish_Intensity != null)
            {
                intensity1 = flawlessFaceParam.weakenReddish_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_WeakenReddish;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 褶皱消除
            boolean enable = flawlessFaceParam.wrinkleReduction_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.wrinkleReduction_Intensity != null)
            {
                intensity1 = flawlessFaceParam.wrinkleReduction_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_WrinkleReduction;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 头部缩小
            boolean enable = flawlessFaceParam.headShrinkShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.headShrinkShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.headShrinkShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            // The headShrinkShape_* fields feed the HeadShrink type.
            itemType = APLMakeupItemType.APLMakeupItemType_HeadShrink;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 发际线上移
            boolean enable = flawlessFaceParam.hairlineUpwardShape_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.hairlineUpwardShape_Intensity != null)
            {
                intensity1 = flawlessFaceParam.hairlineUpwardShape_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_HairlineUpwardShape;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 美唇
            boolean enable = flawlessFaceParam.lipbeauty_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lipbeauty_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipbeauty_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LipBeauty;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 苹果肌
            boolean enable = flawlessFaceParam.applezone_Enable;
            // The last block reads applezone_* into AppleZone. No block in this method depends on
            // another, so new blocks can be added in any position.
            int intensity1 = 0;
            if (flawlessFaceParam.applezone_Intensity != null)
            {
                intensity1 = flawlessFaceParam.applezone_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_AppleZone;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
    }

    /**
     * The plain face shape group uses createWith, which takes no item type, and always stores
     * under FaceShape. fsModelIdentity, the tag and the template identity pass through unchanged,
     * and a null intensity becomes 0.
     */
    private static void parseFaceShapeFaceRegionParam(DataFaceShapeParam param, MakeupItemDictionary makeupItemDictionary)
    {
        boolean bFSEnable = param.faceShape_Enable;
        String tmpIdentity = param.faceShape_Template;
        int intensity = 0;
        if (param.faceShape_Intensity != null)
        {
            intensity = param.faceShape_Intensity;
        }

        APLMakeupFaceShapeItem facialSpecialEffects = APLMakeupFaceShapeItem.createWith(param.fsModelIdentity, bFSEnable, param.faceShapeTag, tmpIdentity, intensity);
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_FaceShape, facialSpecialEffects);
    }

    /**
     * Glasses are a single accessory item built from the data's template and intensity, default
     * parameter info, and the empty Glasses identity as the second template. Unlike earrings, no
     * paint size is applied.
     */
    private static void parseGlassesParam(DataGlassesParam glassesParam, MakeupItemDictionary makeupItemDictionary)
    {
        // 眼镜
        boolean enable = glassesParam.hEnable;
        int intensity = glassesParam.hIntensity;
        String templateIdentity = glassesParam.hTemplate;

        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLMakeupItemType itmeType = APLMakeupItemType.APLMakeupItemType_Glasses;
        String leftTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itmeType);

        makeupItemDictionary.put(itmeType, paramFactory.createSingleAccessoryItem(itmeType, enable, templateIdentity,
                APLMakeupParamInfo.createWithDefualtParam(), leftTemplateIdentity, intensity));
    }

    /**
     * Uses the same construction as glasses, for the HairDecoration type with its own empty
     * identity. The primitive hIntensity is read with no null fallback.
     */
    private static void parseHairDecorationParam(DataHairDecorationParam hairDParam, MakeupItemDictionary makeupItemDictionary)
    {
        // 发饰
        boolean enable = hairDParam.hEnable;
        int intensity = hairDParam.hIntensity;
        String templateIdentity = hairDParam.hTemplate;

        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLMakeupItemType itmeType = APLMakeupItemType.APLMakeupItemType_HairDecoration;
        String leftTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itmeType);

        makeupItemDictionary.put(itmeType, paramFactory.createSingleAccessoryItem(itmeType, enable, templateIdentity,
                APLMakeupParamInfo.createWithDefualtParam(), leftTemplateIdentity, intensity));
    }

    /**
     * Builds the single Hair item from the hair group. The hair type decides between a
     * parameterless item, a real-hair item and a wig item, and the colour kind decides how the
     * colour template is used.
     */
    private static void parseHairRegionParam(DataHairParam hairParam, MakeupItemDictionary makeupItemDictionary)
    {
        // Repeats the caller's null check, so the method can also be called directly with null and
        // then adds nothing.
        if (hairParam == null)
        {
            return;
        }

        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        APLMakeupHairItem item = null;
        APLItemsEditSessionInterface.APLMakeupHairType hairType = getHairType(hairParam);
        String colorTemplateIdentity = null;
        // An empty or null colour template leaves colorTemplateIdentity null. A non-empty one goes
        // through the configured compatibility converter together with hair_ColorType when a
        // converter is set. Without a converter it is used unchanged.
        if (hairParam.hair_Color_Template != null &&
                hairParam.hair_Color_Template.length() > 0)
        {
            // 兼容老的发色
            APLMakeupAppProvide.APLMakeupStyleParamCompatibleConverter converter = APLMakeupConfig.sharedInstance().styleParamCompatibleConverter;
            if (converter != null)
            {
                colorTemplateIdentity = converter.convertHairColorTemplate(hairParam.hair_Color_Template, hairParam.hair_ColorType);
            }else{
                colorTemplateIdentity = hairParam.hair_Color_Template;
            }
        }
        String templateIdentity = hairParam.hair_Template;
        // With no hair type, the colour fields are ignored and only the tag goes into the item.
        if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None)
        {
            item = paramFactory.createMakeupHairItemNoParam(hairParam.hairTag);
        } else
        {
            APLHairColor hairColor;
            // hair_ColorType selects the colour kind. Both 0 and any value outside 1 to 4 clear
            // the colour and ignore the template. Values 1 to 4 each pass colorTemplateIdentity,
            // which may be null when the data had no colour template.
            switch (hairParam.hair_ColorType)
            {
                case 0:
                    hairColor = APLHairColor.clearHairColor();
                    break;
                case 1:
                    hairColor = APLHairColor.normalHairColorWithTemplate(colorTemplateIdentity);
                    break;
                case 2:
                    hairColor = APLHairColor.rainbowNormalHairColorWith(colorTemplateIdentity);
                    break;
                case 3:
                    hairColor = APLHairColor.rainbowHairColorWithTemplate(colorTemplateIdentity);
                    break;
                case 4:
                    hairColor = APLHairColor.highLightsHairColorWith(colorTemplateIdentity);
                    break;
                default:
                    hairColor = APLHairColor.clearHairColor();
                    break;
            }
            // Intensity and light intensity go into one hair colour item, which both branches
            // below use.
            APLMakeupColorParamHairItemImpl color = paramFactory.createColorParamHairItem(hairColor, hairParam.hair_Intensity, hairParam.hair_LightIntensity);
            if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair)
            {
                item = paramFactory.createMakeupRealHairItemWithColorParamItem(color, hairParam.hairTag);
            } else if (hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig)
            {
                // Only the wig branch reads hair_Template. Real hair is coloured from the colour
                // item and tag alone.
                item = paramFactory.createMakeupWigHairItemWithTemplateIdentity(templateIdentity, hairParam.hairTag, color, null);
            } else
            {
                // Flags an unexpected hair type through DebugAssert. item stays null, so the check
                // after the branch returns without storing anything.
                DebugAssert.debug_NSParameterAssert(false);
            }
        }
        // Any null item, whether from the factory or from the assert path, leaves the Hair key
        // absent.
        if (item == null) {
            return;
        }
        makeupItemDictionary.put(APLMakeupItemType.APLMakeupItemType_Hair, item);
    }

    /**
     * Reads the mouth fields of the flawless face param into smile, teeth, lipstick, gloss
     * variants, tattoo, lip glitter, lip line, colour lipstick, plump and lengthen items.
     * Intensity-only blocks encode a disabled effect as intensity 0. Template and colour blocks
     * pass the flag, and some entries are written only under extra conditions.
     */
    private static void parseMouthRegionParam(DataFlawlessFaceParam flawlessFaceParam,
                                              MakeupItemDictionary makeupItemDictionary)
    {
        // 嘴唇区域
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();

        APLMakeupItemType itemType;

        {
            // 微笑
            boolean bFaceSmileEnable = flawlessFaceParam.faceSmile_Enable;
            int nFaceSmileIntensity = 0;
            if (flawlessFaceParam.faceSmile_Intensity != null)
            {
                nFaceSmileIntensity = flawlessFaceParam.faceSmile_Intensity;
            }
            int nSecIntensity;
            // nSecIntensity is 0 when smiling is off and the data value otherwise. For example,
            // intensity 50 with the flag off stores 0 and 0, with no null check on the item.
            if (bFaceSmileEnable == false) {
                nSecIntensity = 0;
            }else{
                nSecIntensity = nFaceSmileIntensity;
            }
            itemType = APLMakeupItemType.APLMakeupItemType_FaceSmile;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, nSecIntensity, nSecIntensity));
        }
        {
            // 美牙
            boolean bTeethWhitenEnable = flawlessFaceParam.teethWhiten_Enable;
            // Teeth whitening uses the same encoding as the smile block and is also stored
            // unconditionally.
            int nTeethWhitenIntensity = 0;
            if (flawlessFaceParam.teethWhiten_Intensity != null)
            {
                nTeethWhitenIntensity = flawlessFaceParam.teethWhiten_Intensity;
            }
            int nSecIntensity;
            if (bTeethWhitenEnable == false) {
                nSecIntensity = 0;
            }else{
                nSecIntensity = nTeethWhitenIntensity;
            }
            itemType = APLMakeupItemType.APLMakeupItemType_TeethWhiten;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, nSecIntensity, nSecIntensity));
        }
        {
            // 口红
            boolean enable = flawlessFaceParam.lipstick_Enable;
            int intensity2 = 0;
            if (flawlessFaceParam.lipstick_Intensity != null)
            {
                intensity2 = flawlessFaceParam.lipstick_Intensity;
            }
            // A lipstick with no colour field gets the fixed value 16777216 instead of 0. The
            // intensity defaults to 0 and is passed unchanged even when disabled, because the flag
            // goes to the factory.
            int color = 16777216;
            if (flawlessFaceParam.lipstick_Color != null)
            {
                color = flawlessFaceParam.lipstick_Color;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Lipstick;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupColorItem(itemType, enable, null, color, intensity2));
        }
        {
            // 唇彩
            boolean enable = flawlessFaceParam.lipgloss_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lipgloss_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipgloss_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Gloss;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            // A gloss is kept when it is enabled, or when it is disabled but has a positive data
            // intensity. Gloss off with lipgloss_Intensity 40 stores an item with 0 and 0, while
            // gloss off with 0 or null stores nothing.
            if (makeupItem != null && (enable || intensity1 > 0)) {
                makeupItemDictionary.put(makeupItem.itemType(), makeupItem);
            }
        }
        {
            // 超级唇彩
            boolean enable = flawlessFaceParam.supergloss_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.supergloss_Intensity != null)
            {
                intensity1 = flawlessFaceParam.supergloss_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SuperGloss;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            // Super gloss uses the same keep rule as gloss: enabled, or a positive raw intensity
            // even when off.
            if (makeupItem != null && (enable || intensity1 > 0)) {
                makeupItemDictionary.put(makeupItem.itemType(), makeupItem);
            }
        }
        {
            // 哑光唇
            boolean enable = flawlessFaceParam.lipMatte_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.lipMatte_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipMatte_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LipMatte;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            // Matte lip uses the same keep rule. Its key comes from the item's itemType().
            if (makeupItem != null && (enable || intensity1 > 0)) {
                makeupItemDictionary.put(makeupItem.itemType(), makeupItem);
            }
        }
        {
            // 唇刺青
            boolean enable = flawlessFaceParam.lipTattoo_enable;
            int intensity = 0;
            if (flawlessFaceParam.lipTattoo_Intensity != null)
            {
                intensity = flawlessFaceParam.lipTattoo_Intensity;
            }
            String tmpIdentity = flawlessFaceParam.lipTattoo_Template;
            // Lip tattoo zeroes the intensity when off and also passes enable, so a disabled
            // tattoo reaches the factory with false and 0.
            if (enable == false) {
                intensity = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_LipTattoo;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity));
        }
        {
            // 唇彩的闪片
            boolean enable = flawlessFaceParam.lipGlitter_Enable;
            // Without a colour field the local falls back to 16777216, matching the lipstick
            // block.
            int color = 0;
            if (flawlessFaceParam.lipGlitter_Color != null)
            {
                color = flawlessFaceParam.lipGlitter_Color;
            }else{
                color = 16777216;
            }
            int intensity2 = 0;
            if (flawlessFaceParam.lipGlitter_Intensity != null)
            {
                intensity2 = flawlessFaceParam.lipGlitter_Intensity;
            }

            APLItemsEditSessionInterface.APLMakeupLipType lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain;
            // The lip type is read only when glitter is on. lipGlitterType 2 to 6 selects Gloss,
            // Matte, Shimmer, Metallic or Cherry. Any other value, 1 included, leaves Stain.
            if (enable)
            {
                switch (flawlessFaceParam.lipGlitterType)
                {
                    case 2:
                        lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss;
                        break;
                    case 3:
                        lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte;
                        break;
                    case 4:
                        lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer;
                        break;
                    case 5:
                        lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic;
                        break;
                    case 6:
                        lipType = APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeCherry;
                        break;
                }
            }

            // The item is built only when glitter is on and lipGlitter_Color is present, so on
            // this path color holds the data colour. It is stored under the type the item reports.
            if (enable && flawlessFaceParam.lipGlitter_Color != null) {
                itemType = APLMakeupItemType.APLMakeupItemType_LipGlitter;
                APLMakeupItem item = paramFactory.createMakeupLipItem(itemType, enable, lipType, color, intensity2);
                if (item != null) {
                    makeupItemDictionary.put(item.getItemType(), item);
                }
            }
            
        }
        {
            // 唇线
            boolean enable = flawlessFaceParam.lipLine_enable;
            // A lip line is written only when it is enabled and has a colour. Otherwise the
            // LipLine key stays absent instead of holding a disabled item.
            if (enable)
            {
                if (flawlessFaceParam.lipLine_Color != null)
                {
                    int color = flawlessFaceParam.lipLine_Color;

                    int intensity1 = 0;
                    if (flawlessFaceParam.lipLine_Intensity != null)
                    {
                        intensity1 = flawlessFaceParam.lipLine_Intensity;
                    }

                    // The thickness intensity defaults to 0 on its own and does not fall back to
                    // the line intensity.
                    int intensity2 = 0;
                    if (flawlessFaceParam.lipLine_Thick_Intensity != null)
                    {
                        intensity2 = flawlessFaceParam.lipLine_Thick_Intensity;
                    }

                    APLItemsEditSessionInterface.APLLiplineType lipType = APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve;
                    // Only lipLine_Type 1 selects Ellipse; null or any other value keeps Curve.
                    // The null test comes first because comparing a null Integer with 1 would
                    // unbox it and throw.
                    if (flawlessFaceParam.lipLine_Type != null &&
                            flawlessFaceParam.lipLine_Type == 1)
                    {
                        lipType = APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeEllipse;
                    }

                    // Line intensity and thickness intensity go into one two-intensity colour
                    // item, in that order.
                    APLMakeupColorParamTwoIntensityItemImpl color_intensity = paramFactory.createColorParamTwoIntensityItem(color, intensity1, intensity2);

                    itemType = APLMakeupItemType.APLMakeupItemType_LipLine;
                    // Built by APLLiplineItem directly instead of by the factory, with a null tag,
                    // and stored only when non-null.
                    APLLiplineItem item = APLLiplineItem.createWith(itemType, enable, lipType, null, color_intensity);
                    if (item != null) {
                        makeupItemDictionary.put(itemType, item);
                    }
                }
            }
        }
        {
            // 彩妆口红
            boolean enable = flawlessFaceParam.colorLipstick_enable;

            int intensity = 0;
            if (flawlessFaceParam.colorLipstick_Intensity != null)
            {
                intensity = flawlessFaceParam.colorLipstick_Intensity;
            }
            String tmpIdentity = flawlessFaceParam.colorLipstick_Template;

            itemType = APLMakeupItemType.APLMakeupItemType_ColorLipstick;
            // Colour lipstick, like the tattoo, both zeroes the intensity and passes enable false
            // when off.
            if (enable == false)
            {
                intensity = 0;
            }
            makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, null, tmpIdentity, intensity));
        }
        {
            // 嘟嘴
            boolean enable = flawlessFaceParam.lipPlump_Enable;
            // Lip plump and mouth lengthen are intensity-only items stored without a null check,
            // using the off-means-zero rule.
            int intensity1 = 0;
            if (flawlessFaceParam.lipPlump_Intensity != null)
            {
                intensity1 = flawlessFaceParam.lipPlump_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }
            itemType = APLMakeupItemType.APLMakeupItemType_LipPlump;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
        {
            // 嘴拉长
            boolean enable = flawlessFaceParam.mouthLengthen_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.mouthLengthen_Intensity != null)
            {
                intensity1 = flawlessFaceParam.mouthLengthen_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }
            itemType = APLMakeupItemType.APLMakeupItemType_MouthLengthen;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
    }

    /**
     * Reads the skin fields into four intensity-only effects, a foundation colour item, a
     * multi-colour blush and skin gloss. Only blush and gloss are guarded against a null item.
     */
    private static void parseSkinRegionParam(DataFlawlessFaceParam flawlessFaceParam,
                                             MakeupItemDictionary makeupItemDictionary)
    {
        // 皮肤区域
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();

        APLMakeupItemType itemType;

        {
            // 美白
            boolean enable = flawlessFaceParam.skinWhiten_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.skinWhiten_Intensity != null)
            {
                intensity1 = flawlessFaceParam.skinWhiten_Intensity;
            }

            // Whitening at intensity 80 with the flag off is stored as 0 and 0, so whether the
            // item is on can be seen from its intensity alone.
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SkinWhiten;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
        {
            // 磨皮
            boolean enable = flawlessFaceParam.skinSoften_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.skinSoften_Intensity != null)
            {
                intensity1 = flawlessFaceParam.skinSoften_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
        {
            // 祛斑
            boolean enable = flawlessFaceParam.deBlemish_Enable;
            int intensity1 = 0;
            if (flawlessFaceParam.deBlemish_Intensity != null)
            {
                intensity1 = flawlessFaceParam.deBlemish_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
        {
            // 去眼袋
            boolean enable = flawlessFaceParam.dePoush_Enable;
            // The dePoush_* fields feed the DePouch type, using the same off-means-zero rule.
            int intensity1 = 0;
            if (flawlessFaceParam.dePoush_Intensity != null)
            {
                intensity1 = flawlessFaceParam.dePoush_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_DePouch;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2));
        }
        {
            // 粉底
            boolean enable = flawlessFaceParam.foundation_Enable;
            // Foundation passes the flag and the raw intensity. Its colour defaults to 0 when
            // absent, unlike the lipstick's fallback.
            int intensity = 0;
            if (flawlessFaceParam.foundation_Intensity != null)
            {
                intensity = flawlessFaceParam.foundation_Intensity;
            }
            int color = 0;
            if (flawlessFaceParam.foundation_Color != null)
            {
                color = flawlessFaceParam.foundation_Color;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_Foundation;
            makeupItemDictionary.put(itemType, paramFactory.createMakeupColorItem(itemType, enable, null, color, intensity));
        }
        {
            // 腮红
            boolean enable = flawlessFaceParam.blush_Enable;
            int colorCount;
            if (flawlessFaceParam.blush_ColorNum != null)
            {
                colorCount = flawlessFaceParam.blush_ColorNum;
            }else{
                colorCount = 0;
            }
            int[] color = flawlessFaceParam.blush_Color;
            int[] intensity_c = flawlessFaceParam.blush_Intensity;
            ArrayList<APLMakeupColorParamItemImpl> array = new ArrayList<>();
            // As with eyeshadow, blush_Color and blush_Intensity must each hold at least
            // blush_ColorNum entries. A null count yields an empty list and leaves both arrays
            // unread.
            for (int i = 0; i < colorCount; i++)
            {
                array.add(paramFactory.createColorParamItem(color[i], intensity_c[i]));
            }
            String tmpIdentity = flawlessFaceParam.blush_Template;

            itemType = APLMakeupItemType.APLMakeupItemType_Blush;
            APLMakeupItem makeupItem = paramFactory.createMakeupTemplateMultiColorItem(itemType, enable, null, tmpIdentity, array);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
        {
            // 光泽
            boolean enable = flawlessFaceParam.skinGloss_Enable;
            // Skin gloss uses the off-means-zero encoding and is stored only when the factory
            // returns an item.
            int intensity1 = 0;
            if (flawlessFaceParam.skinGloss_Intensity != null)
            {
                intensity1 = flawlessFaceParam.skinGloss_Intensity;
            }
            int intensity2 = intensity1;
            if (enable == false) {
                intensity2 = 0;
            }

            itemType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
            APLMakeupIntensityItem makeupItem = paramFactory.createMakeupIntensityItem(itemType, intensity2, intensity2);
            if (makeupItem != null) {
                makeupItemDictionary.put(itemType, makeupItem);
            }
        }
    }

    /**
     * 解析方案
     *
     * @param data                  方案二进制数据
     * @param styleParamDataFormat  方案二进制数据格式
     * @return 方案展开的字典
     */
    public static MakeupItemDictionary parseStyleWith(byte[] data, APLMakeupAppProvide.APLStyleParamDataFormat styleParamDataFormat)
    {
        // Only dataFormat() 3 selects JSON decoding. Every other value, known or not, is parsed as
        // text data.
        DataStyleParser.DPByteDataFormat dataFormate = DataStyleParser.DPByteDataFormat.DPByteDataFormat_TxtData;
        if (styleParamDataFormat.dataFormat() == 3) {
            dataFormate = DataStyleParser.DPByteDataFormat.DPByteDataFormat_JsonData;
        }
        DataStyleParser parser = new DataStyleParser();
        // A failed parse returns null instead of an empty dictionary, so callers must test the
        // result for null.
        if (!parser.parseStyleData(data, dataFormate))
        {
            // 解析方案失败
            return null;
        }

        // Validation runs on the parser before any getter is read, so every group below sees the
        // validated values.
        APLStyleParamInitialize.validateIntensityTemplate(parser);

        MakeupItemDictionary makeupItemDictionary =  new MakeupItemDictionary();

        // Each getter may return null when the style lacks that group. Every group below is
        // processed only when it is non-null.
        DataFlawlessFaceParam flawlessFaceParam = parser.getFlawlessFaceParam();

        DataFPaintParam fPaintParam = parser.getFPaintParam();

        // The freckle and beauty spot image groups are both DataFPaintParam and share one parse
        // method. Their item types come from each param's object type.
        DataFPaintParam facialFPaintParam = parser.getImgFreckleParam();

        DataFPaintParam beautyPaintParam = parser.getImgBeautySpotParam();

        DataHairParam hairParam = parser.getHairParam();

        DataFaceShapeParam faceShapeParam = parser.getFaceShapeParam();

        DataContourParam contourParam = parser.getContourParam();

        DataEyecolorConcealerParam eyecolorConcealerParam = parser.getEyecolorConcealerParam();

        Data2dStickerParam s2sticker = parser.get2dStickerParam();

        DataTextureStickParam textureStickParam = parser.getTextureStickParam();

        // 耳环
        DataEarringParam earringParam = parser.getEarringParam();
        // 发饰
        DataHairDecorationParam hairDParam = parser.getHairDecorationParam();
        // 阴影
        DataBronzerParam bronzerParam = parser.getBronzerParam();
        // 雀斑
        DataFaceShapeParam freckleParam = parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Freckle);
        // 酒窝
        DataFaceShapeParam dimpleParam = parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Dimple);
        // 美人痣
        DataFaceShapeParam beautyspotParam = parser.get3dMakeupParam(DataStyleParser.DPParamType.DPParamType_Beautyspot);
        // 胡须
        DataBeardParam beardParam = parser.getBeardParam();
        // 眼镜
        DataGlassesParam glassesParam = parser.getGlassesParam();

        // The flawless face group feeds four region parsers in the order skin, mouth, eye, face.
        // Each writes its own set of item types.
        if (flawlessFaceParam != null)
        {
            parseSkinRegionParam(flawlessFaceParam, makeupItemDictionary);
            parseMouthRegionParam(flawlessFaceParam, makeupItemDictionary);
            parseEyeRegionParam(flawlessFaceParam, makeupItemDictionary);
            parseFaceRegionParam(flawlessFaceParam, makeupItemDictionary);
        }

        if (fPaintParam != null)
        {
            // FACE2D
            parseFPaintFaceRegionParam(fPaintParam, makeupItemDictionary);

        }
        if (facialFPaintParam != null)
        {
            // FACIAL2D雀斑
            parseFacePaintFaceRegionParam(facialFPaintParam, makeupItemDictionary);
        }
        if (beautyPaintParam != null)
        {
            // FACIAL2D美人痣
            parseFacePaintFaceRegionParam(beautyPaintParam, makeupItemDictionary);
        }
        {
            // do/while(false) runs once, and break skips the call, so each of these blocks acts
            // like an if around a single parse call.
            do {
                if (beardParam == null)
                {
                    break;
                }
                // 胡须
                parseBeardFaceRegionParam(beardParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (hairParam == null)
                {
                    break;
                }
                parseHairRegionParam(hairParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (faceShapeParam == null)
                {
                    break;
                }
                parseFaceShapeFaceRegionParam(faceShapeParam, makeupItemDictionary);
            } while (false);
        }
        {
            // 雀斑
            do {
                // The three 3D groups go through the same parser. Each chooses its key from its
                // own object type, so they do not overwrite one another.
                if (freckleParam == null)
                {
                    break;
                }
                parse3dMakeupFaceRegionParam(freckleParam, makeupItemDictionary);
            } while (false);

            // 酒窝
            do {
                if (dimpleParam == null)
                {
                    break;
                }
                parse3dMakeupFaceRegionParam(dimpleParam, makeupItemDictionary);
            } while (false);

            // 美人痣
            do {
                if (beautyspotParam == null)
                {
                    break;
                }
                parse3dMakeupFaceRegionParam(beautyspotParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (contourParam == null)
                {
                    break;
                }
                parseContourParameter(contourParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (eyecolorConcealerParam == null)
                {
                    break;
                }
                parseEyecolorConcealerParameter(eyecolorConcealerParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                // The 2D sticker group, like the others, contributes a key only when the parser
                // produced the group.
                if (s2sticker == null)
                {
                    break;
                }
                parser2dStickerParameter(s2sticker, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (textureStickParam == null)
                {
                    break;
                }
                parseTextureStickRegionParam(textureStickParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (earringParam == null)
                {
                    break;
                }
                parseEarringParam(earringParam, makeupItemDictionary);
            } while (false);
        }

        {
            do {
                if (hairDParam == null)
                {
                    break;
                }
                parseHairDecorationParam(hairDParam, makeupItemDictionary);
            } while (false);
        }
        {
            do {
                if (bronzerParam == null)
                {
                    break;
                }
                parseBronzerParameter(bronzerParam, makeupItemDictionary);
            } while (false);
        }
    
        // Glasses are the last group read; everything after this works on the fully populated
        // dictionary.
        do {
            if (glassesParam == null)
            {
                break;
            }
            parseGlassesParam(glassesParam, makeupItemDictionary);
        } while (false);

        // 检查是否需要转换组合成新类型
        transformMakeupItem(makeupItemDictionary);
        // 初始化整理
        makeupItemDictionary.initialAdjust();
        // The returned dictionary has been through transformMakeupItem, which must run after every
        // group so it can move intensities between any of their types, and then initialAdjust.
        return makeupItemDictionary;
    }

    /**
     * Collects one template info per entry with a non-null template, in list order, using default
     * parameter info and that entry's intensity. Entries without a template, or for which the
     * factory returns null, are skipped.
     */
    private static void parseTextureStickRegionParam(DataTextureStickParam param, MakeupItemDictionary makeupItemDictionary)
    {
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        
        boolean tStickEnable = param.tstick_Enable;
        ArrayList<APLMakeupTemplateInfo> templateInfos = new ArrayList<>();
        // A null template list gives an empty info list, and the item is still built with the
        // enable flag.
        if (param.templateInfos != null)
        {
            for (int i = 0; i < param.templateInfos.size(); i++)
            {
                DataTextureStickParam.TemplateInfo info = param.templateInfos.get(i);
                String tmpIdentity = info.tstick_Template;
                if (tmpIdentity != null)
                {
                    APLMakeupTemplateInfo templateInfo = paramFactory.createMakeupTemplateInfo(APLMakeupItemType.APLMakeupItemType_TextureStick, tmpIdentity, APLMakeupParamInfo.createWithDefualtParam(), info.tstick_Intensity);
                    if (templateInfo != null) {
                        templateInfos.add(templateInfo);
                    }
                }
            }
        }
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_TextureStick;
        // The multi-template item is stored without a null check, even when templateInfos is
        // empty.
        makeupItemDictionary.put(itemType, paramFactory.createMultiTemplateItem(itemType, tStickEnable, templateInfos));
    }

    /**
     * The 2D sticker has no intensity in the data. It is always created with intensity 100, plus
     * its enable flag, template and tag.
     */
    private static void parser2dStickerParameter(Data2dStickerParam param, MakeupItemDictionary makeupItemDictionary)
    {
        APLMakeupParamFactory paramFactory = getMakeupParamFactory();
        boolean enable = param.spotlight2dSticker_Enable;
        String tmpIdentity = param.spotlight2dSticker_Template;
        APLMakeupItemType itemType = APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker;
        makeupItemDictionary.put(itemType, paramFactory.createMakeupTemplateIntensityItem(itemType, enable, param.spotlight2dSticker_Tag, tmpIdentity, 100));
    }
    /**
     * Applies the configured map from original types to target types. A pair is used only when
     * both types have the Intensity format. Then, if the original item exists and reports valid
     * while the target is absent or invalid, the target gets the original's intensity and the
     * original is replaced by a zero item. With A mapped to B, A at 40 and no B, the result is B
     * at 40 and A at 0.
     */
    private static void transformMakeupItem(MakeupItemDictionary makeupItemDictionary)
    {
        // 检查是否需要转换组合成新类型
        HashMap<APLMakeupItemType, APLMakeupItemType> transformFeatureMap = APLMakeupConfig.sharedInstance().transformFeatureMap;
        // With no map in the config nothing changes, and the dictionary stays as the groups built
        // it.
        if (transformFeatureMap != null)
        {
            // 有配置转换逻辑
            Set<APLMakeupItemType> originalTypeSet = transformFeatureMap.keySet();
            // HashMap key order is unspecified. When a type is both a target and an original in
            // the map, the result depends on which pair is handled first.
            for (APLMakeupItemType originalType : originalTypeSet)
            {
                APLMakeupItemType transType = transformFeatureMap.get(originalType);
                APLMakeupItem.APLMakeupItemFormatType originalFormatType = APLMakeupParamFactory.getItemFormatTypeByItemType(originalType);
                APLMakeupItem.APLMakeupItemFormatType transFormatType = APLMakeupParamFactory.getItemFormatTypeByItemType(transType);
                // A pair whose two types have different formats is skipped whole, leaving both
                // items as they are.
                if (originalFormatType != transFormatType)
                {
                    // 格式不一致，不满足转换条件
                    continue;
                }
                // Only the Intensity format is moved. Pairs of any other shared format are
                // skipped.
                if (originalFormatType != APLMakeupItem.APLMakeupItemFormatType.APLMakeupItemFormatType_Intensity)
                {
                    // 目前APLMakeupItemFormatType_Intensity才涉及转换逻辑
                    continue;
                }
                // The casts rely on the format check above. A missing key gives null, which the
                // cast lets through and the condition then handles.
                APLMakeupIntensityItem transItem = (APLMakeupIntensityItem) makeupItemDictionary.get(transType);
                APLMakeupIntensityItem originalItem = (APLMakeupIntensityItem) makeupItemDictionary.get(originalType);
                // No move happens when the target already holds a valid item, so explicit data for
                // the target type wins over the original.
                if (originalItem != null && originalItem.isValidParam() &&
                        (transItem == null || transItem.isValidParam() == false))
                {
                    // 原始项目有效，目标项目无效时，把强度转移到目标项目
                    APLMakeupItem makeupItem = getMakeupParamFactory().createMakeupIntensityItem(transType,
                            originalItem.getIntensity(), originalItem.getIntensity());
                    // Both intensities of the new target item take the original's single
                    // getIntensity value.
                    makeupItemDictionary.put(makeupItem.getItemType(), makeupItem);
                    // 构造原效果的取消项目
                    makeupItem = getMakeupParamFactory().createMakeupIntensityItem(originalItem.getItemType(), 0, 0f);
                    // The original type is replaced by a zero-intensity item instead of being
                    // removed, so after the move only the target carries the strength.
                    makeupItemDictionary.put(makeupItem.getItemType(), makeupItem);
                }
            }
        }
    }
}
