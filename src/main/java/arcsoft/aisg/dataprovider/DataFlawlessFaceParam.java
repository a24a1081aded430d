/*
 * Flat bag of public fields carrying the makeup and face-reshape settings for one style;
 * DataStyleParser.getFlawlessFaceParam returns it from the FlawlessFace key of its result map.
 * Many features share one shape: a boolean _Enable flag, an Integer intensity, and for painted
 * features a template path and an Integer or int[] colour. No field has an initializer, so until
 * something assigns them the booleans read false and the Integer, String and array fields read
 * null. Apart from reporting its fixed parameter type, the class holds no logic.
 */
package arcsoft.aisg.dataprovider;

// 美妆总参数构建
public class DataFlawlessFaceParam implements DPBaseParam {

    public boolean m_bExistShadowUpper;
    public boolean m_bExistGlitterUpper;
    /**
     * Being an Integer it can be null; DataStyleParser.convertIntColorToHexString passes null
     * through and turns a set value such as 0xFFCC99 into "ffcc99".
     */
    public Integer foundation_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer foundation_Intensity; // 整体浓度，取值范围[0，100]
    public boolean foundation_Enable; // 是否开启粉底
    /**
     * The like-named headShrinkShape_Intensity is declared much further down, in the face-shape
     * block.
     */
    public boolean headShrinkShape_Enable; // 是否开启缩头术，开启后缩头术生效
    public boolean supergloss_Enable; // 是否开启超唇光，开启后超唇光生效
    public Integer supergloss_Intensity; // 整体浓度，取值范围[0，100]
    /**
     * The like-named cheekUp_Intensity is likewise declared much further down, in the face-shape
     * block.
     */
    public boolean cheekUp_Enable; // 是否开启T区上移，开启后T区上移生效
    /**
     * These region switches, and skinRegion_Enable further down, have no intensity field of their
     * own.
     */
    public boolean mouthRegion_Enable; // 是否开启嘴部区域调整，开启后嘴部区域调整生效
    public boolean faceRegion_Enable; // 是否开启脸部区域调整，开启后脸部区域调整生效
    public boolean eyeRegion_Enable; // 是否开启眼部区域调整，开启后眼部区域调整生效

    /**
     * The second eyebrow layer is the textureEyebrow_ group further down, which carries its own
     * template, colour, intensity and flag.
     */
    public String eyebrow_Template; // 眉毛第一层模板路径
    public Integer eyebrow_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    /**
     * Reading this or any other Integer intensity into an int unboxes it, and that throws
     * NullPointerException if the field was never assigned.
     */
    public Integer eyebrow_Intensity; // 整体浓度，取值范围[0，100]
    public boolean eyebrow_Enable; // 是否开启眉毛，开启后眉毛美妆生效
    public String eyeshadow_Template; // 眼影模板路径
    /**
     * The colours, the count and the per-region intensities live in three separate fields, and
     * nothing in this class ties the array lengths to eyeshadow_ColorNum, so code that indexes
     * them must bound-check all three.
     */
    public int[] eyeshadow_Color; // 颜色，取值范围[0, 0xFFFFFF]，各填充区域color.hexName，以填充区域实际数量为准
    public Integer eyeshadow_ColorNum; // 颜色区域数量
    public int[] eyeshadow_Intensity; // 各填充区域浓度
    public boolean eyeshadow_Enable; // 是否开启眼影，开启后眼影美妆生效
    /**
     * Upper and lower lash and line templates are separate, and each side also has its own colour,
     * intensity and enable flag below.
     */
    public String upperEyelash_Template;// 上长睫毛模板路径
    public String lowerEyelash_Template;// 下长睫毛模板路径
    public String upperEyeline_Template;// 上眼线模板路径
    public String lowerEyeline_Template;// 下眼线模板路径
    public String upperColorEyeLine_Template; // 彩色上眼线模板路径
    public String lowerColorEyeLine_Template; // 彩色下眼线模板路径
    public Integer eyeline_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer lowerEyeline_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer eyeline_Intensity; // 整体浓度，取值范围[0，100]
    public Integer lowerEyeline_Intensity; // 整体浓度，取值范围[0，100]
    /**
     * The template fields spell this feature ColorEyeLine with a capital L, while this intensity
     * and the enable flags spell it colorEyeline.
     */
    public Integer colorEyeline_Intensity; // 整体浓度，取值范围[0，100]
    public Integer lowerColorEyeline_Intensity; // 整体浓度，取值范围[0，100]
    public Integer eyelash_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer lowerEyelash_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer eyelash_Intensity; // 整体浓度，取值范围[0，100]
    public Integer lowerEyelash_Intensity; // 整体浓度，取值范围[0，100]
    public boolean eyelash_Enable;// 是否开启上长睫毛，开启后上长睫毛生效
    public boolean lowerEyelash_Enable;// 是否开启下长睫毛，开启后下长睫毛生效
    public boolean eyeline_Enable; // 是否开启上眼线，开启后上眼线美妆生效
    public boolean lowerEyeline_Enable; // 是否开启下眼线，开启后下眼线美妆生效
    public boolean colorEyeline_Enable;// 是否开启彩色上眼线
    public boolean lowerColorEyeline_Enable;// 是否开启彩色下眼线
    /**
     * Glitter takes a single intensity each for the upper and lower parts and no colour, unlike
     * the eyeshadow arrays.
     */
    public boolean glitter_Enable; // 是否开启闪片，开启后闪片美妆生效
    public boolean glitterlower_Enable; // 是否开启下闪片，开启后下闪片美妆生效
    public String glitter_Template; // 闪片模板路径
    public String glitterlower_Template; // 下闪片模板路径
    public Integer glitter_Intensity; // 闪片浓度
    public Integer glitterlower_Intensity; // 下闪片浓度
    /**
     * Same array layout as eyeshadow_Color, with its own count, intensity array, template and flag
     * for the lower eyeshadow.
     */
    public int[] eyeshadowlower_Color; // 颜色，取值范围[0, 0xFFFFFF]，各填充区域color.hexName，以填充区域实际数量为准
    public Integer eyeshadowlower_ColorNum; // 颜色区域数量
    public int[] eyeshadowlower_Intensity; // 各填充区域浓度
    public String eyeshadowlower_Template; // 下眼影模板路径
    public boolean eyeshadowlower_Enable; // 是否开启下眼影，开启后眼影美妆生效
    public String doubleEyeLid_Template; // 双眼皮模板路径
    public boolean doubleEyeLid_Enable; // 是否开启双眼皮，开启后双眼皮美妆生效
    public Integer doubleEyeLid_Intensity; // 整体浓度，取值范围[0，100]
    public String lipstick_Template; // 口红模板路径
    public Integer lipstick_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer lipstick_Intensity; // 整体浓度，取值范围[0，100]
    public boolean lipstick_Enable; // 是否开启口红美妆，开启后口红美妆生效
    /**
     * Unlike lipstick, blush takes an int array of colours and an int array of intensities, with
     * blush_ColorNum as the stated count; the same length caveat as for eyeshadow applies.
     */
    public int[] blush_Color; // 颜色，取值范围[0，0xFFFFFF]
    public Integer blush_ColorNum; // 颜色数量
    public String blush_Template; // 腮红模板路径
    public int[] blush_Intensity; // 整体浓度，取值范围[0，100]
    public boolean blush_Enable; // 是否开启腮红美妆，开启后腮红美妆生效
    public String reflection_Template; // 修容模板路径
    public Integer reflection_Intensity; // 整体浓度，取值范围[0，100]
    public boolean reflection_Enable; // 是否开启修容美妆，开启后修容美妆生效
    public String textureEyebrow_Template; // 眉毛第二层模板路径
    public Integer textureEyebrow_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public Integer textureEyebrow_Intensity; // 整体浓度，取值范围[0，100]
    public boolean textureEyebrow_Enable; // 是否开启眉毛，开启后眉毛美妆生效

    public boolean eyebrow_Thick_Enable;// 是否开启增粗
    public Integer eyebrow_Thick_Intensity;// 整体浓度
    /**
     * No intensity shares this prefix, while eyebrowLengthenShape_Intensity and its two neighbours
     * further down have no flags of their own.
     */
    public boolean eyebrowShape_Enable;// 是否开启眉形
    public boolean mouthLengthen_Enable;// 是否开启嘴巴大小
    public Integer mouthLengthen_Intensity;// 整体浓度
    /**
     * The like-named teethWhiten_Intensity is declared much later, just before the lip-tattoo
     * fields.
     */
    public boolean teethWhiten_Enable;// 是否开启牙齿美白
    public boolean eyebrowDye_Enable;
    public Integer eyebrowDye_Intensity;// 整体浓度 [0,100]
    public Integer eyebrowDye_Color; // 颜色，取值范围[0，0xFFFFFF]，color.hexName
    public boolean eyebrowRemoval_Enable;
    public Integer eyebrowRemoval_Intensity;// 整体浓度 [0,100]
    /**
     * From here to pupilBright each feature is an _Enable flag followed by its Integer intensity,
     * except headShrinkShape_Intensity and cheekUp_Intensity, whose flags sit near the top.
     */
    public boolean eyeSize_Enable;
    public Integer eyeSize_Intensity;// 整体浓度 [0, 100];
    public boolean eyebrowEnhance_Enable;
    public Integer eyebrowEnhance_Intensity;// 整体浓度 [0, 100]
    public boolean foreheadShape_Enable;
    public Integer foreheadShape_Intensity;// 整体浓度
    public boolean foreheadShrinkShape_Enable;
    public Integer foreheadShrinkShape_Intensity;// 整体浓度 [0, 100]
    public boolean hairlineUpwardShape_Enable;
    public Integer hairlineUpwardShape_Intensity;// 整体浓度 [0,100]
    public Integer headShrinkShape_Intensity;// 缩头术 [0, 100]
    public boolean lyingSilkworm_Enable;
    public Integer lyingSilkworm_Intensity;// 整体浓度[0,100]
    public boolean foreheadWidthShape_Enable;
    public Integer foreheadWidthShape_Intensity;// 整体浓度[0,100]
    public boolean foreheadLengthen_Enable;
    public Integer foreheadLengthen_Intensity;
    public boolean eyeDistance_Enable;
    public Integer eyeDistance_Intensity;// 整体浓度[0,100]
    public boolean eyeHeight_Enable;
    public Integer eyeHeight_Intensity;// 整体浓度[0,100]
    public boolean eyeWidth_Enable;
    public Integer eyeWidth_Intensity;// 整体浓度[0,100]
    public boolean faceWidth_Enable;
    public Integer faceWidth_Intensity;// 整体浓度[0,100]
    public boolean cheekSlender_Enable;
    public Integer cheekSlender_Intensity;// 整体浓度[0,100]
    public boolean chinLengthShape_Enable;
    public Integer chinLengthShape_Intensity;// 整体浓度[0,100]
    public boolean chinSlenderShape_Enable;
    public Integer chinSlenderShape_Intensity;// 整体浓度[0,100]
    public boolean eyeBrowLiftShape_Enable;
    public Integer eyeBrowLiftShape_Intensity;// 整体浓度[0,100]
    public boolean eyeBrowRaiseShape_Enable;
    public Integer eyeBrowRaiseShape_Intensity;// 整体浓度[0,100]
    public boolean eyeBrowShapeShape_Enable;
    public Integer eyeBrowShapeShape_Intensity;// 整体浓度[0,100]
    public boolean eyeBrowTiltShape_Enable;
    public Integer eyeBrowTiltShape_Intensity;// 整体浓度[0,100]
    public boolean eyeTiltShape_Enable;
    public Integer eyeTiltShape_Intensity;// 整体浓度[0,100]
    public boolean eyeBig_Enable;
    public Integer eyeBig_Intensity;// 整体浓度[0,100]
    public boolean eyeSharpe_Enable;
    public Integer eyeSharpe_Intensity;// 整体浓度[0,100]
    public boolean faceReshape_Enable;
    public Integer faceReshape_Intensity;// 整体浓度[0,100]
    public boolean faceSlender_Enable;
    public Integer faceSlender_Intensity;// 整体浓度[0,100]
    public boolean faceShrink_Enable;
    public Integer faceShrink_Intensity;// 整体浓度[0,100]
    public boolean faceSmile_Enable;
    public Integer faceSmile_Intensity;// 整体浓度[0,100]
    public Integer cheekUp_Intensity;// 整体浓度[0,100]
    public boolean noseWingShape_Enable;
    public Integer noseWingShape_Intensity;// 整体浓度[0,100]
    public boolean noseWidthShape_Enable;
    public Integer noseWidthShape_Intensity;// 整体浓度[0,100]
    public boolean noseTopWidthShape_Enable;
    public Integer noseTopWidthShape_Intensity;// 整体浓度[0,100]
    public boolean noseTipShape_Enable;
    public Integer noseTipShape_Intensity;// 整体浓度[0,100]
    public boolean noseSlender_Enable;
    public Integer noseSlender_Intensity;// 整体浓度[0,100]
    public boolean noseSizeShape_Enable;
    public Integer noseSizeShape_Intensity;// 整体浓度[0,100]
    public boolean noseLiftShape_Enable;
    public Integer noseLiftShape_Intensity;// 整体浓度[0,100]
    public boolean noseHigh_Enable;
    public Integer noseHigh_Intensity;// 整体浓度[0,100]
    public boolean noseNarrowShape_Enable;
    public Integer noseNarrowShape_Intensity;// 整体浓度[0,100]
    public boolean jawLengthShape_Enable;
    public Integer jawLengthShape_Intensity;// 整体浓度[0,100]
    public boolean jawSlenderShape_Enable;
    public Integer jawSlenderShape_Intensity;// 整体浓度[0,100]
    public boolean weakenReddish_Enable;
    public Integer weakenReddish_Intensity;// 整体浓度[0,100]
    public boolean pupilBright_Enable;
    public Integer pupilBright_Intensity;// 整体浓度[0,100]

    public boolean wrinkleReduction_Enable;// 是否开启去皱纹，开启后去皱纹生效
    public Integer wrinkleReduction_Intensity;// 强度，取值范围[0，100]

    public boolean eyeWhite_Enable;// 是否开启亮眼白，开启后亮眼白生效
    public Integer eyeWhite_Intensity;// 强度，取值范围[0，100]

    public boolean antiShine_Enable;// 是否开启去油光，开启后去油光生效
    public Integer antiShine_Intensity;// 强度，取值范围[0，100]

    public boolean applezone_Enable;// 是否开启苹果肌，开启后苹果肌生效
    public Integer applezone_Intensity;// 强度，取值范围[0，100]

    public boolean eyeBrighten_Enable;// 是否开启提亮眼周，开启后提亮眼周生效
    public Integer eyeBrighten_Intensity;// 强度，取值范围[0，100]

    public boolean applezoneChubby_Enable;// 是否开启增加婴儿肌，开启后增加婴儿肌生效
    public Integer applezoneChubby_Intensity;// 强度，取值范围[0，100]

    public boolean skinRegion_Enable;// 是否开启肤质区域调整，开启后肤质区域调整生效

    /**
     * With this signed range, -50 and 50 pull in opposite directions, so code that clamps to
     * [0,100] would lose the negative half; here and in several later groups the intensity is
     * declared before its flag, so pair fields by name, not by position.
     */
    public Integer smirkShape_Intensity;// 强度，取值范围[-100，100]，负值小，正值大
    public boolean smirkShape_Enable;// 是否开启微笑嘴型，开启后微笑嘴型生效

    public Integer lipstickPeak_Intensity;// 强度，取值范围[0，100]
    public boolean lipstickPeak_Enable;// 是否开启唇峰，开启后唇峰生效

    public Integer skinWhiten_Intensity;// 强度，取值范围[0，100]
    public boolean skinWhiten_Enable;// 是否开启美白，开启后美白生效

    public Integer skinSoften_Intensity;// 强度，取值范围[-100，100]
    public boolean skinSoften_Enable;// 是否开启磨皮，开启后磨皮生效

    /**
     * Left and right sides have separate flag and intensity pairs, so the two can differ, for
     * example left 30 and right 0; the chin and cheek groups below split the same way.
     */
    public Integer leftShrinkSlender_Intensity;// 强度，取值范围[-100，100]，负值小，正值大
    public boolean leftShrinkSlender_Enable;// 是否开启左侧缩小，开启后左侧缩小生效
    public Integer rightShrinkSlender_Intensity;// 强度
    public boolean rightShrinkSlender_Enable;// 是否开启右侧缩小

    public Integer leftChinSlender_Intensity;// 强度，取值范围[-100，100]，负值小，正值大
    public boolean leftChinSlender_Enable;// 是否开启左下巴收缩，开启后左下巴收缩生效
    public Integer rightChinSlender_Intensity;// 强度
    public boolean rightChinSlender_Enable;// 是否开启右下巴收缩

    public Integer leftCheekSlender_Intensity;// 强度，取值范围[-100，100]，负值小，正值大
    public boolean leftCheekSlender_Enable;// 是否开启左脸颊收缩，开启后左脸颊收缩生效
    public Integer rightCheekSlender_Intensity;// 强度
    public boolean rightCheekSlender_Enable;// 是否开启右脸颊收缩

    public boolean deBlemish_Enable;// 是否开启祛痘、祛斑，开启后祛痘、祛斑生效
    public Integer deBlemish_Intensity;// 强度

    public Integer dePoush_Intensity;// 强度，取值范围[0，100]
    public boolean dePoush_Enable;// 是否开启去卧蚕/眼袋，开启后去卧蚕/眼袋生效

    public boolean deBlackSpot_Enable;// 是否开启遮黑眼圈，开启后遮黑眼圈生效
    public Integer deBlackSpot_Intensity;// 强度

    public Integer cheekSlenderShape_Intensity;// 强度，取值范围[-100，100]，负值小，正值大
    public boolean cheekSlenderShape_Enable;// 是否开启侧脸，开启后侧脸生效

    public Integer eyebrowLengthenShape_Intensity; // 取值范围[-100，100]，负值小，正值大
    public Integer eyebrowLocateShape_Intensity;
    public Integer eyebrowWidthShape_Intensity;

    /**
     * Kept apart from lipstick_Template, with its own intensity and flag, so both lip layers can
     * be configured at the same time.
     */
    public String colorLipstick_Template; // 唇彩/口红模板
    public Integer colorLipstick_Intensity; // 强度，取值范围[0，100]
    /**
     * Spelled _enable in lower case, as are lipTattoo_enable and lipLine_enable, so a
     * case-sensitive search for _Enable misses exactly these three flags.
     */
    public boolean colorLipstick_enable; // 是否开启唇彩/口红，开启后唇彩/口红生效

    public Integer skinGloss_Intensity;// 提亮肤色
    public boolean skinGloss_Enable;

    public Integer teethWhiten_Intensity; // 美牙白，强度，取值范围 [0,100]

    public Integer lipTattoo_Intensity;// 强度，取值范围[0，100]
    public boolean lipTattoo_enable;// 是否开启唇纹，开启后唇纹生效

    public String lipTattoo_Template; // 唇纹模板

    public Integer skinColorEven_Intensity; // 肤色均匀,强度
    public boolean skinColorEven_Enable;

    /**
     * catchLight and facePaint below each pair a flag and an intensity with a template path, but
     * take no colour.
     */
    public boolean catchLight_Enable;
    public Integer catchLight_Intensity;
    public String catchLight_Template;

    public boolean facePaint_Enable;
    public Integer facePaint_Intensity;
    public String facePaint_Template;

    public boolean hairlineShrink_Enable;
    public Integer hairlineShrink_Intensity;

    /**
     * Besides one colour and a template, iris colour carries three separate Integer intensities,
     * irisColor_Intensity, irisColor_AreaIntensity and irisColor_TextureIntensity, and each can be
     * null on its own.
     */
    public boolean irisColor_Enable;
    public Integer irisColor_Color;
    public Integer irisColor_Intensity;
    public Integer irisColor_AreaIntensity;
    public Integer irisColor_TextureIntensity;
    public String irisColor_Template;

    public boolean lipGlitter_Enable;
    /**
     * Named without the underscore that the surrounding lipGlitter_ fields use.
     */
    public Integer lipGlitterType;
    public Integer lipGlitter_Color;
    public Integer lipGlitter_Intensity;

    public boolean lipLine_enable;
    public Integer lipLine_Type;
    public Integer lipLine_Color;
    public Integer lipLine_Intensity;
    public Integer lipLine_Thick_Intensity;

    /**
     * Every lip feature from here to the end carries only a flag and an intensity, with no
     * template or colour.
     */
    public boolean lipMatte_Enable;
    public Integer lipMatte_Intensity;

    public boolean lipPlump_Enable;
    public Integer lipPlump_Intensity;

    public boolean lipPlumpDiffer_Enable;
    public Integer lipPlumpDiffer_Intensity;

    public boolean lipbeauty_Enable;
    public Integer lipbeauty_Intensity;

    public boolean lipgloss_Enable;
    public Integer lipgloss_Intensity;

    public boolean upperLipsSlender_Enable;
    public Integer upperLipsSlender_Intensity;

    public boolean lowerLipsSlender_Enable;
    public Integer lowerLipsSlender_Intensity;

    /**
     * Protected, with no factory method here, so outside this package only a subclass can create
     * one, while package code can call it directly.
     */
    protected DataFlawlessFaceParam() {
        super();
    }

    /**
     * This fixed tag matches the key that DataStyleParser.getFlawlessFaceParam looks up before
     * casting to this class.
     */
    @Override
    public DataStyleParser.DPParamType getObjParamType(){
        return DataStyleParser.DPParamType.DPParamType_FlawlessFace;
    }
}
