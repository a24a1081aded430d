/*
 * Converts between string makeup keys and the lip, foundation and lip-liner enum constants of
 * APLItemsEditSessionInterface, and stores a key, value and kind triple. The two conversions are
 * not exact inverses: "Foundation_matte" and "Foundation" both map to the normal foundation type,
 * which maps back to "Foundation", and toKey falls back to "Lipstick" for anything unmatched, null
 * included. T is an unchecked cast, so a caller expecting the wrong enum gets ClassCastException
 * where it uses the result.
 */
package app.frame.data;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;

public class MakeupParam<T> {

    public static <T> T toNativeType(String key) {
        T type;
        // A null key throws NullPointerException here; unlisted keys such as "Lipstickex" or
        // "ui_lipstick" give null.
        switch (key) {
            case "Lipstick":
                type = (T) APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain;
                break;
            case "Shimmer":
                type = (T) APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer;
                break;
            case "Matte":
                type = (T) APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte;
                break;
            case "Gloss":
                type = (T) APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss;
                break;
            case "Metallic":
                type = (T) APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic;
                break;
            case "Foundation_dewy":
                type = (T) APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy;
                break;
            case "Foundation_matte":
            case "Foundation":
                type = (T) APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
                break;
            case "Foundation_cushion":
                type = (T) APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeCushion;
                break;
            case "Lipliner_lined":
                type = (T) APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve;
                break;
            case "Lipliner_shaded":
                type = (T) APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeEllipse;
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    /**
     * Each test calls equals on the constant, so null reaches the final else; e.g. the cushion
     * constant gives "Foundation_cushion" and null gives "Lipstick".
     */
    public static <T> String toKey(T type) {
        String key;
        if (APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeStain.equals(type)) {
            key = "Lipstick";
        } else if (APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeGloss.equals(type)) {
            key = "Gloss";
        } else if (APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMatte.equals(type)) {
            key = "Matte";
        } else if (APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeShimmer.equals(type)) {
            key = "Shimmer";
        } else if (APLItemsEditSessionInterface.APLMakeupLipType.APLMakeupLipTypeMetallic.equals(type)) {
            key = "Metallic";
        } else if (APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal.equals(type)) {
            // Both normal and matte foundation constants give "Foundation", so "Foundation_matte"
            // returns from a round trip as "Foundation".
            key = "Foundation";
        } else if (APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeMatte.equals(type)) {
            key = "Foundation";
        }
        else if(APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeCushion.equals(type)){
            key = "Foundation_cushion";
        }
        else if(APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy.equals(type)){
            key = "Foundation_dewy";
        }
        else if (APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeEllipse.equals(type))
        {
            key = "Lipliner_shaded";
        }
        else if(APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve.equals(type))
        {
            key = "Lipliner_lined";
        }
        else {
            key = "Lipstick";
        }
        return key;
    }

    /**
     * Parameters run key, value, kind; the result is a raw MakeupParam, so getNativeType on it
     * yields Object unless cast.
     */
    public static <T> MakeupParam create(String key, int value, int kind) {
        MakeupParam makeupParam = new MakeupParam();
        makeupParam.key = key;
        makeupParam.value = value;
        makeupParam.kind = kind;
        return makeupParam;
    }

    public String key;
    public int value;
    public int kind;

    /**
     * Null for any key outside toNativeType's switch.
     */
    public T getNativeType() {
        return toNativeType(key);
    }

    /**
     * Kind 2 arrives through FeatureEntry.ofParam's kind argument.
     */
    public boolean isSecondKind() {
        return 2 == kind;
    }
}
