/*
 * Turns a dictionary of makeup items into JSON style data returned as UTF-8 bytes.
 * saveStyleWithMakeupItems walks each entry once. A type found in INTENSITY_KEYS becomes a section
 * under the table's name with Enable and Intensity. The foundation becomes a section with its
 * color and intensity inside a one-element Visual array, and lipstick and eyebrow dye become flat
 * Enable, Intensity and Color sections. Entries of other types, null items and items whose class
 * does not match their branch add nothing. Colors go through colorString, which drops the alpha
 * byte before formatting.
 */
package arcsoft.pssg.aplmakeupprocess.style;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * Writes makeup items as JSON style data in the sections the style parser reads: an "Enable" /
 * "Intensity" section per intensity item, "Foundation" with its color in "Visual", and "Lipstick"
 * and "EyebrowDye" with their "Color". Template items have no section written here.
 */
public final class APLStyleSaver {

    /**
     * Maps item type to section name for intensity items. The map is only looked up, never
     * iterated, so the insertion order LinkedHashMap keeps has no effect on the output. A type
     * missing here gets no intensity section even when its item is an APLMakeupIntensityItem.
     */
    private static final Map<APLMakeupItemType, String> INTENSITY_KEYS = new LinkedHashMap<>();

    static {
        // Section names follow no fixed rule from the type names (SkinSoften is written as "Soft",
        // DePouch as "Circles"), so each string must match the section name the style parser
        // reads.
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SkinSoften, "Soft");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_DePouch, "Circles");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_DeBlemish, "Blemishes");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SkinWhiten, "Whiten");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_FaceSlender, "Slim");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_CheekUp, "CheekUp");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseHigh, "Nose");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBrighten, "Brighten");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBig, "Enlarge");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_FaceSmile, "Smile");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LipMatte, "LipMatte");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_Gloss, "Gloss");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SuperGloss, "SuperGloss");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LipPlump, "LipPlump");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_MouthLengthen, "MouthAdjust");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_TeethWhiten, "Teeth");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SkinGloss, "SkinGloss");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LipPlumpDiffer, "LipPlumpDiffer");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LyingSilkworm, "LyingSilkworm");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_CheekSlender, "CheekSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_FaceShrink, "FaceShrink");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_FaceReshape, "FaceReshape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_FaceWidth, "FaceWidth");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeSize, "EyeSize");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeWidth, "EyeWidth");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeHeight, "EyeHeight");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeDistance, "EyeDistance");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_PupilBright, "PupilBright");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_AntiShine, "AntiShine");
        // The spellings differ here (EyeSharpe against "EyeSharp"); only the string lands in the
        // JSON.
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeSharpe, "EyeSharp");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseSlender, "NoseSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_CheekSlenderShape, "CheekSlenderShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_JawSlenderShape, "JawSlenderShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ChinSlenderShape, "ChinSlenderShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseSizeShape, "NoseSizeShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseWidthShape, "NoseWidthShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseNarrowShape, "NoseNarrowShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseLiftShape, "NoseLiftShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseTipShape, "NoseTipShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseTopWidthShape, "NoseTopWidthShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeTiltShape, "EyeTiltShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBrowTiltShape, "EyeBrowTiltShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBrowRaiseShape, "EyeBrowRaiseShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SmirkShape, "SmirkShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ForeheadShape, "ForeheadShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBrowLiftShape, "EyeBrowLiftShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeBrowShapeShape, "EyeBrowShapeShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_NoseWingShape, "NoseWingShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ForeheadShrinkShape, "ForeheadShrinkShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ForeheadWidthShape, "ForeheadWidthShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ForeheadLengthen, "ForeheadLengthen");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_JawLengthShape, "JawLengthShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_ChinLengthShape, "ChinLengthShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyeWhite, "EyeWhite");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_EyebrowEnhance, "EyebrowEnhance");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LeftCheekSlender, "LeftCheekSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_RightCheekSlender, "RightCheekSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LeftChinSlender, "LeftChinSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_RightChinSlender, "RightChinSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_UpperLipsSlender, "UpperLipsSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LowerLipsSlender, "LowerLipsSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LeftShrinkSlender, "LeftShrinkSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_RightShrinkSlender, "RightShrinkSlender");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LipstickPeak, "LipstickPeak");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_DeBlackSpot, "DeBlackSpot");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_SkinColorEven, "SkinColorEven");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_WeakenReddish, "WeakenReddish");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_WrinkleReduction, "WrinkleReduction");
        // HeadShrink is written under "HeadShrinkShape", a name carrying a suffix the type lacks.
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_HeadShrink, "HeadShrinkShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_LipBeauty, "LipBeauty");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_HairlineUpwardShape, "HairlineUpwardShape");
        INTENSITY_KEYS.put(APLMakeupItemType.APLMakeupItemType_AppleZone, "AppleZone");
    }

    /**
     * No instances are made; the class only holds the static table and method.
     */
    private APLStyleSaver() {
    }

    /**
     * Builds the "#"-prefixed text written as Color in the three color sections.
     */
    private static String colorString(APLMakeupColorItem item) {
        // The mask keeps only the low 24 bits, so alpha never reaches the string: 0x80FF0000 and
        // 0xFFFF0000 both become 0x00FF0000 before formatting.
        return "#" + DataStyleParser.convertIntColorToHexString(item.getColorValue() & 0xFFFFFF);
    }

    /** The style data (UTF-8 JSON) of the items; null when there are none or writing fails. */
    public static byte[] saveStyleWithMakeupItems(MakeupItemDictionary items) {
        // Null and empty input both give null, the same result as a failed write below, so the
        // return value alone can't tell the two apart.
        if (items == null || items.isEmpty()) {
            return null;
        }
        try {
            // Sections are put by name; a later put under the same name would replace the earlier
            // section.
            JSONObject style = new JSONObject();
            for (Map.Entry<APLMakeupItemType, APLMakeupItem> entry : items.entrySet()) {
                APLMakeupItem item = entry.getValue();
                // Null items are skipped rather than written as disabled sections.
                if (item == null) {
                    continue;
                }
                APLMakeupItemType type = entry.getKey();
                String key = INTENSITY_KEYS.get(type);
                // This branch needs both a table entry and the intensity item class. A listed type
                // holding another item class falls through to the color branches, which accept
                // only foundation, lipstick and eyebrow dye, so that item is dropped.
                if (key != null && item instanceof APLMakeupIntensityItem) {
                    JSONObject section = new JSONObject();
                    // Enable is the item's own flag here, with no color check as in the color
                    // sections.
                    section.put("Enable", item.isEnabled());
                    section.put("Intensity", ((APLMakeupIntensityItem) item).getIntensity());
                    style.put(key, section);
                } else if (type == APLMakeupItemType.APLMakeupItemType_Foundation && item instanceof APLMakeupColorItem) {
                    APLMakeupColorItem color = (APLMakeupColorItem) item;
                    JSONObject visual = new JSONObject();
                    visual.put("Color", colorString(color));
                    visual.put("Intensity", color.getIntensity());
                    JSONObject section = new JSONObject();
                    // A disabled item, or one whose color is not a normal color, is written with
                    // Enable false, but its color and intensity are still written.
                    section.put("Enable", item.isEnabled() && color.isNormalColor());
                    // Visual is an array holding exactly one object here.
                    section.put("Visual", new JSONArray().put(visual));
                    style.put("Foundation", section);
                } else if ((type == APLMakeupItemType.APLMakeupItemType_Lipstick
                        || type == APLMakeupItemType.APLMakeupItemType_EyebrowDye) && item instanceof APLMakeupColorItem) {
                    APLMakeupColorItem color = (APLMakeupColorItem) item;
                    JSONObject section = new JSONObject();
                    section.put("Enable", item.isEnabled() && color.isNormalColor());
                    section.put("Intensity", color.getIntensity());
                    section.put("Color", colorString(color));
                    // Only lipstick and eyebrow dye reach this branch, so any type other than
                    // lipstick is written as "EyebrowDye".
                    style.put(type == APLMakeupItemType.APLMakeupItemType_Lipstick ? "Lipstick" : "EyebrowDye", section);
                }
            }
            // JSONObject's toString gives no particular key order, so readers must look sections
            // up by name.
            return style.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, for example a value that put rejects, ends the whole save with null;
            // no partial style is returned.
            return null;
        }
    }
}
