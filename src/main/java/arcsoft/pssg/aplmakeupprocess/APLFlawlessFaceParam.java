/*
 * Holds per-request settings for face beautifying, makeup and shape effects as public mutable
 * fields that callers write directly; nothing here validates or clamps a value. Most effects use
 * an int Enable switch with an int Intensity, and some add colours, per-colour arrays or a
 * UserData template. Java zero-initializes every field that has no initializer, so a new instance
 * has all switches and intensities at 0 and all arrays and templates null. Only the colour fields
 * initialized below start at FF_ClearColor. The single method drops template references and leaves
 * every other value in place.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.UserData;

public class APLFlawlessFaceParam
{
	/**
	 * Compile-time constant used as the starting value of several colour fields. Because it is
	 * static final with a literal value, Java inlines it into other compiled classes that read it,
	 * so changing it also requires rebuilding those callers.
	 */
	public static final int FF_ClearColor=0x01000000;
	
	public int skinRegion_Enable;

	/**
	 * Each comma list declares separate int fields, so the Enable and Intensity of one effect are
	 * independent values and nothing here keeps them consistent.
	 */
	public int skinSoften_Enable,skinSoften_Intensity;
	public int skinWhiten_Enable,skinWhiten_Intensity;
	public int skinGloss_Enable,skinGloss_Intensity;
	
	public int mouthRegion_Enable;
	
	
	public int glitterlower_Intensity;
	public UserData glitterlower_Template;
	/**
	 * Only the names written with [] are arrays: eyeshadowlower_Enable and eyeshadowlower_ColorNum
	 * are plain ints, while eyeshadowlower_Color and eyeshadowlower_Intensity are int arrays that
	 * start null. Nothing in this class ties ColorNum to the array lengths.
	 */
	public int eyeshadowlower_Enable,eyeshadowlower_ColorNum,eyeshadowlower_Color[],eyeshadowlower_Intensity[];
	public UserData eyeshadowlower_Template;
	/**
	 * Both are int arrays that start null, and they have no Enable or count field of their own.
	 */
	public int colorglitterlower_Color[],colorglitterlower_Intensity[];
	public int faceRegion_Enable;
	
	/**
	 * 美妆参数
	 */

		public int lipPlump_Enable,lipPlump_Intensity;
		public int lipPlumpDiffer_Enable,lipPlumpDiffer_Intensity;
		/**
		 * lipstick_Color starts at FF_ClearColor, while lipstick_Enable and lipstick_Intensity
		 * start at 0.
		 */
		public int lipstick_Enable,lipstick_Intensity,lipstick_Color=FF_ClearColor;
		public int lipstickPeak_Enable,lipstickPeak_Intensity;
		public UserData blush_Template;
		public int blush_Enable;
		public int blush_ColorNum,blush_Color[],blush_Intensity[];
		
		public int foundation_Enable,foundation_Intensity,foundation_Color=FF_ClearColor;
	
		public int eyebrow_Enable,eyebrow_Intensity,eyebrow_Color=FF_ClearColor,eyebrow_Thick_Intensity;
		public int eyeSize_Enable,eyeSize_Intensity;
		
		/**
		 * Upper and lower eyeline are set separately: eyeline_Color starts at FF_ClearColor, but
		 * lowerEyeline_Color has no initializer and starts at 0, so the two colours differ on a
		 * fresh instance.
		 */
		public int eyeline_Enable,eyeline_Intensity,eyeline_Color=FF_ClearColor,lowerEyeline_Enable,lowerEyeline_Intensity,lowerEyeline_Color;
		public UserData upperEyeline_Template,lowerEyeline_Template;
		/**
		 * Iris colour settings continue further down with irisColor_AreaIntensity,
		 * irisColor_TextureIntensity and irisColor_Template.
		 */
		public int irisColor_Enable,irisColor_Intensity,irisColor_Color=FF_ClearColor;
		public int eyeRegion_Enable;

		public int colorLipstick_Enable;
		public int colorLipstick_Intensity;
		public UserData colorLipstick_Template;
		
		public int liptattoo_Enable;
		public int liptattoo_Intensity;
		public UserData liptattoo_Template;
		
		/**
		 * Same split as the eyeline fields: eyelash_Color starts at FF_ClearColor and
		 * lowerEyelash_Color starts at 0.
		 */
		public int eyelash_Enable,eyelash_Intensity,eyelash_Color=FF_ClearColor,lowerEyelash_Enable,lowerEyelash_Intensity,lowerEyelash_Color;
		public UserData upperEyelash_Template,lowerEyelash_Template;
		
		/**
		 * As with the lower eyeshadow fields, only eyeshadow_Color and eyeshadow_Intensity are
		 * arrays, and eyeshadow_ColorNum is a separate int.
		 */
		public int eyeshadow_Enable,eyeshadow_ColorNum,eyeshadow_Color[],eyeshadow_Intensity[];
		public UserData eyeshadow_Template;
		public int colorglitter_Color[],colorglitter_Intensity[];
		
		public int colorEyeline_Enable,colorEyeline_Intensity,lowerColorEyeline_Enable,lowerColorEyeline_Intensity;
		public UserData upperColorEyeLine_Template,lowerColorEyeLine_Template;
		
		public int pupilBright_Enable,pupilBright_Intensity;
		
		public int eyeBrighten_Enable,eyeBrighten_Intensity;
		
	 	public int dePouch_Enable,dePouch_Intensity;
		
	 	public int eyeWhite_Enable,eyeWhite_Intensity;
		
	 	public int deBlemish_Enable,deBlemish_Intensity;
	 	public int deBlackSpot_Enable,deBlackSpot_Intensity;
		
	 	/**
	 	 * reflection_Color has no initializer, so unlike most colour fields it starts at 0 rather
	 	 * than FF_ClearColor.
	 	 */
	 	public int reflection_Enable,reflection_Color,reflection_Intensity;
		public UserData reflection_Template;
		/**
		 * glitter_Intensity, like glitterlower_Intensity and supergloss_Intensity, has no matching
		 * Enable field.
		 */
		public int glitter_Intensity;
		public UserData glitter_Template ;
		public int multicolor_eyeshadow_Enable,multicolor_eyeshadow_Intensity;
		public UserData multicolor_eyeshadow_Template ;
		
		public int supergloss_Intensity;
		public int facePaint_Enable,facePaint_Intensity;
		public UserData facePaint_Template;
		
		public int doubleEyeLid_Enable;
		public int doubleEyeLid_Intensity;
		public UserData doubleEyeLid_Template;
		public int catchLight_Enable;
		public int catchLight_Intensity;
		public UserData catchLight_Template;
		public int irisColor_AreaIntensity;
		public int irisColor_TextureIntensity;
		public UserData irisColor_Template;
		public int lipbeauty_Enable;
		public int lipbeauty_Intensity;
		
		public int eyebrowDye_Enable;
		/**
		 * eyebrowDye_Color, textureEyebrow_Color and lipGlitter_Color also start at 0, not
		 * FF_ClearColor.
		 */
		public int eyebrowDye_Color;
		public int eyebrowDye_Intensity;
 	    public int textureEyebrow_Enable,textureEyebrow_Intensity;
		public int textureEyebrow_Color;
		public UserData textureEyebrow_Template; 
		public int lipLine_Intensity;
		public int lipLine_Thickness;
		/**
		 * lipLine_Color starts at FF_ClearColor; lipLine_Intensity and lipLine_Thickness have no
		 * Enable switch.
		 */
		public int lipLine_Color = FF_ClearColor;

		public int lipTextureLevel;
		public int lipgloss_Intensity;

		public int lipline_type;
		
		public UserData eyebrow_Template;
		
		public int lipGlitter_Enable;
		public int lipGlitter_Type;
		public int lipGlitter_Intensity;
		public int lipGlitter_Color;
		
		public int eyebrowEnhance_Enable;
		public int eyebrowEnhance_Intensity;
		public int eyebrowRemoval_Enable;
		public int eyebrowRemoval_Intensity;
		
		//微整形系数
		public int eyeDistance_Enable;
		/**
		 * Each shape adjustment below is a pair of independent ints that starts at 0, and no
		 * grouping object ties the two values of a pair together.
		 */
		public int eyeDistance_Intensity;
		public int skinColorEven_Enable;
		public int skinColorEven_Intensity;

		public int eyeBrowShapeShape_Enable;
		public int eyeBrowShapeShape_Intensity;
		public int eyebrowLocateShape_Enable;
		public int eyebrowLocateShape_Intensity;
		public int eyeBrowLiftShape_Enable;
		public int eyeBrowLiftShape_Intensity;
		public int eyeBrowRaiseShape_Enable;
		public int eyeBrowRaiseShape_Intensity;
		public int eyeBrowTiltShape_Enable;
		public int eyeBrowTiltShape_Intensity;
		public int eyebrowLengthenShape_Enable;
		public int eyebrowLengthenShape_Intensity;
		public int eyebrowWidthShape_Enable;
		public int eyebrowWidthShape_Intensity;
		public int noseNarrowShape_Enable;
		public int noseNarrowShape_Intensity;
		public int noseLiftShape_Enable;
		public int noseLiftShape_Intensity;
		public int noseSizeShape_Enable;
		public int noseSizeShape_Intensity;
		public int noseWingShape_Enable;
		public int noseWingShape_Intensity;
		public int noseWidthShape_Enable;
		public int noseWidthShape_Intensity;
		public int noseTipShape_Enable;
		public int noseTipShape_Intensity;
		public int smirkShape_Enable;
		public int smirkShape_Intensity;
		public int noseTopWidthShape_Enable;
		public int noseTopWidthShape_Intensity;
		public int noseHigh_Enable;
		public int noseHigh_Intensity;
		public int noseSlender_Enable;
		public int noseSlender_Intensity;

		public int faceSlender_Enable;
		public int faceSlender_Intensity;
		public int cheekSlender_Enable;
		public int cheekSlender_Intensity;
		/**
		 * The left and right cheek pairs sit beside the combined cheekSlender pair as separate
		 * fields, and nothing here derives one from another.
		 */
		public int leftCheekSlender_Enable;
		public int leftCheekSlender_Intensity;
		public int rightCheekSlender_Enable;
		public int rightCheekSlender_Intensity;
		public int cheekSlenderShape_Enable;
		public int cheekSlenderShape_Intensity;
		public int cheekUp_Enable;
		public int cheekUp_Intensity;
		public int faceShrink_Enable;
		public int faceShrink_Intensity;
		public int leftShrinkSlender_Enable;
		public int leftShrinkSlender_Intensity;
		public int rightShrinkSlender_Enable;
		public int rightShrinkSlender_Intensity;
		public int chinSlender_Enable;
		public int chinSlender_Intensity;
		public int foreheadShrinkShape_Enable;
		public int foreheadShrinkShape_Intensity;
		public int chinLengthShape_Enable;
		public int chinLengthShape_Intensity;
		public int hairlineShrink_Enable;
		public int hairlineShrink_Intensity;
		public int hairline_Enable;
		public int hairline_Intensity;
		public int foreheadShape_Enable;
		public int foreheadShape_Intensity;
		public int foreheadLengthen_Enable;
		public int foreheadLengthen_Intensity;
		public int foreheadWidthShape_Enable;
		public int foreheadWidthShape_Intensity;
		public int leftChinSlender_Enable;
		public int leftChinSlender_Intensity;
		public int chinSlenderShape_Enable;
		public int chinSlenderShape_Intensity;
		public int rightChinSlender_Enable;
		public int rightChinSlender_Intensity;
		public int lowerLipsSlender_Enable;
		public int lowerLipsSlender_Intensity;
		public int jawLengthShape_Enable;
		public int jawLengthShape_Intensity;
		public int upperLipsSlender_Enable;
		public int upperLipsSlender_Intensity;
		public int jawSlenderShape_Enable;
		public int jawSlenderShape_Intensity;
		public int plumpLip_Enable;
		public int plumpLip_Intensity;

		public int antiShine_Enable;
		public int antiShine_Intensity;
		public int applezone_Enable;
		public int applezone_Intensity;
		public int applezoneChubby_Enable;
		public int applezoneChubby_Intensity;
		public int eyeBig_Enable;
		public int eyeBig_Intensity;
		public int eyeHeight_Enable;
		public int eyeHeight_Intensity;
		public int eyeSharpe_Enable;
		public int eyeSharpe_Intensity;
		public int eyeTiltShape_Enable;
		public int eyeTiltShape_Intensity;
		public int eyeWidth_Enable;
		public int eyeWidth_Intensity;
		public int faceReshape_Enable;
		public int faceReshape_Intensity;
		public int faceSmile_Enable;
		public int faceSmile_Intensity;
		public int faceWidth_Enable;
		public int faceWidth_Intensity;
		public int headShrinkShape_Enable;
		public int headShrinkShape_Intensity;
		public int lyingSilkworm_Enable;
		public int lyingSilkworm_Intensity;
		public int mouthLengthen_Enable;
		public int mouthLengthen_Intensity;
		public int teethWhiten_Enable;
		public int teethWhiten_Intensity;
		public int weakenReddish_Enable;
		public int weakenReddish_Intensity;

		// 释放所有模板引用
		public void clearUserDataMember()
		{
			// Only the twenty-one templates assigned below are set to null. Enable, intensity,
			// color and array fields keep their values. A new UserData field is released here only
			// if a line is added for it.
			blush_Template = null;
			// Dropping these references lets the template objects be reclaimed once nothing else
			// holds them, and the instance can then take new templates while its numeric settings
			// stay as they were.
			eyebrow_Template = null;
			upperEyeline_Template = null;
			lowerEyeline_Template = null;
			upperColorEyeLine_Template = null;
			lowerColorEyeLine_Template = null;
			upperEyelash_Template = null;
			lowerEyelash_Template = null;
			eyeshadow_Template = null;
			glitter_Template = null;
			irisColor_Template = null;
			catchLight_Template = null;
			facePaint_Template = null;
			liptattoo_Template = null;
			multicolor_eyeshadow_Template = null;
			eyeshadowlower_Template = null;
			glitterlower_Template = null;
			colorLipstick_Template = null;
			reflection_Template = null;
			doubleEyeLid_Template = null;
			textureEyebrow_Template = null;
		}
}
