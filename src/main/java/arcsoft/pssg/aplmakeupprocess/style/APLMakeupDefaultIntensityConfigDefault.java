/*
 * Returns a default intensity for each makeup item type, and for hair by hair type and color. A
 * few types (iris color, eyebrow, lip line, hair) depend on a second integer argument, and hair is
 * always routed through the hair method as a wig. Any type with no case gets 0 from the item-type
 * lookup, while the hair lookup falls back to 100.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupDefaultIntensityConfigDefault implements APLMakeupAppProvide.APLMakeupDefaultIntensityConfig{
    @Override
    public int getDefaultIntensityByItemType(APLMakeupItemType itemType) {
        // Passes 0 as the group argument, so IrisColor gives 50, Eyebrow 40, LipLine 30, and Hair
        // resolves as a wig with color 0, giving 100.
        return getDefaultIntensityByItemType(itemType, 0);
    }

    @Override
    public int getDefaultIntensityByItemType(APLMakeupItemType itemType, int itemGroupOrType)
    {
        // Any type with no case below, including any added to the enum later, falls to default and
        // keeps this 0.
        int intensity = 0;
        switch (itemType)
        {
            case APLMakeupItemType_EyeshadowUpper:
            case APLMakeupItemType_Eyeshadow:
            case APLMakeupItemType_MultiColorEyeshadow:
            case APLMakeupItemType_EyeshadowLower:
                intensity = 32;
                break;

            case APLMakeupItemType_Lipstick:
            case APLMakeupItemType_Gloss:
            case APLMakeupItemType_SuperGloss:
            case APLMakeupItemType_LipMatte:
            case APLMakeupItemType_Satin:
                intensity = 30;
                break;

            case APLMakeupItemType_Blush:
            case APLMakeupItemType_Eyeline:
                intensity = 45;
                break;

            case APLMakeupItemType_Dimple:
            case APLMakeupItemType_BeautySpot:
            case APLMakeupItemType_FaceShape:
            case APLMakeupItemType_Freckle:
                intensity = 80;
                break;

            case APLMakeupItemType_Foundation:
                intensity = 75;
                break;

            case APLMakeupItemType_Glitter:
            case APLMakeupItemType_GlitterUpper:
            case APLMakeupItemType_GlitterLower:
            case APLMakeupItemType_ColorGlitter_Upper:
            case APLMakeupItemType_ColorGlitter_Lower:
            case APLMakeupItemType_ImgFreckle:
            case APLMakeupItemType_ImgBeautySpot:
            case APLMakeupItemType_Contour:
            case APLMakeupItemType_EyecolorConcealer:
            case APLMakeupItemType_Bronzer:
            case APLMakeupItemType_LipTattoo:
            case APLMakeupItemType_Beard:
                intensity = 50;
                break;

            case APLMakeupItemType_Glasses:
            case APLMakeupItemType_Earring:
            case APLMakeupItemType_HairDecoration:
            case APLMakeupItemType_DoubleEyeLid:
            case APLMakeupItemType_LipGlitter:
            case APLMakeupItemType_FacePaint:
            case APLMakeupItemType_FacePaint2:
            case APLMakeupItemType_ColorEyeline_Upper:
            case APLMakeupItemType_ColorEyeline_Lower:
            case APLMakeupItemType_Eyelash:
                intensity = 100;
                break;

            case APLMakeupItemType_IrisColor:
                // Only 0 selects 50; every other value, such as 1 or -1, gives 90.
                intensity = itemGroupOrType == 0 ? 50 : 90;
                break;

            case APLMakeupItemType_Eyebrow:
                // A nonzero group gives 0, so the eyebrow starts with no intensity.
                intensity = itemGroupOrType == 0 ? 40 : 0;
                break;

            case APLMakeupItemType_Hair:
                // Hair is always treated as a wig, and itemGroupOrType is passed on as the color:
                // 0 gives 100, 1 gives 65, and any other value keeps the hair method's default of
                // 100.
                intensity = this.getDefaultIntensityOfHair(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig, itemGroupOrType);
                break;

            case APLMakeupItemType_Reflection:
                intensity = 70;
                break;

            case APLMakeupItemType_TextureStick:
                intensity = 50;
                break;

            case APLMakeupItemType_LipLine:
                intensity = itemGroupOrType == 0 ? 30 : 0;
                break;
            default:
                break;
        }

        return intensity;
    }

    @Override
    public int getDefaultIntensityOfHair(APLItemsEditSessionInterface.APLMakeupHairType aplMakeupHairType, int color) {
        // This 100 stays for any color other than 0 or 1, and for any hair type with no case.
        int intensity = 100;
        switch (aplMakeupHairType)
        {
            case APLMakeupHairType_RealHair:
                // Real hair: color 0 gives 70 and color 1 gives 50. Any other color, such as 2,
                // keeps 100.
                if (color == 0)
                    intensity = 70;
                else if (color == 1)
                    intensity = 50;
                break;
            case APLMakeupHairType_Wig:
                if (color == 0)
                    intensity = 100;
                else if (color == 1)
                    intensity = 65;
                break;
            default:
                break;
        }
        return intensity;
    }
}
