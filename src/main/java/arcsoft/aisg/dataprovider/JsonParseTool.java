/*
 * Turns one style description held as a JSON object into a map of param objects keyed by
 * DataStyleParser.DPParamType. parseJsonStyleContent walks the top-level names once and matches
 * each against fixed section names. It reads each section's Enable, Intensity, Template, Color and
 * Visual array through the small readers at the bottom, which return false, 0 or null when a level
 * is missing. Most sections write into one DataFlawlessFaceParam that goes into every non-null
 * result. Other feature types get their own param, made on first use and added only if made, and
 * sections sharing a param can make key order decide which values win.
 */
package arcsoft.aisg.dataprovider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.assets.ColorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields. Every method is static and works only on the JSONObject it is given and the
 * objects it creates, so a result depends on nothing but its input. Only parseJsonStyleContent can
 * be called from outside the package. The private readers all take a root object plus a section
 * name and return a default value when a level is missing, which is what lets the parser read
 * optional keys without checks of its own.
 */
class JsonParseTool {

    /**
     * Reads root[section][key] as a flag. The field key comes first and the section key second, the
     * reverse of stringObjectKey. A missing section, a missing key or any value other than those
     * accepted below gives false. The section must be a JSON object or absent, because any other
     * type makes the cast throw ClassCastException.
     */
    private static boolean boolObjectKey(String key, String section, JSONObject root) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        if (sectionObject == null) {
            return false;
        }
        // optBoolean from org.json also treats the string "true", in any letter case, as true. A
        // number such as 1 is not a boolean to it, which is why the next step falls back to
        // optInt.
        boolean optBoolean = sectionObject.optBoolean(key, false);
        // This returns true for a boolean true and otherwise only when the value reads as the
        // integer 1. Enable may therefore be sent either as true or as 1.
        return !optBoolean ? sectionObject.optInt(key, 0) == 1 ? true : false : optBoolean;
    }

    /**
     * Every color in this class passes through this one wrapper: a section's own Color key, a
     * Visual element's Color and the hair RealHair value alike. Changing how server color strings
     * become int colors therefore needs an edit only here.
     */
    private static int colorNumberWithServerString(String colorString) {
        return ColorUtils.parseColor(colorString);
    }

    /**
     * Strips a brand prefix from a template name, and the order of the tests matters. Longer
     * prefixes must be tried before "brand_002_", "brand_001_" and "brand_", or too little would
     * be stripped. For example, "brand_002_01_lash.ini" becomes "lash.ini", but testing
     * "brand_002_" first would give "01_lash.ini". Any name starting with "brand_001_eyebrow15_"
     * maps to the fixed "eyebrow15.ini" whatever follows. Names without a brand prefix come back
     * unchanged. templateName must not be null, since startsWith is called on it.
     */
    private static String convertFromBrandTemplateName(String templateName) {
        return templateName.startsWith("brand_001_eyebrow15_") ? "eyebrow15.ini" : templateName.startsWith("brand_002_01_") ? replaceSubstring(templateName, "brand_002_01_", "") : templateName.startsWith("brand_002_") ? replaceSubstring(templateName, "brand_002_", "") : templateName.startsWith("brand_001_") ? replaceSubstring(templateName, "brand_001_", "") : templateName.startsWith("brand_") ? replaceSubstring(templateName, "brand_", "") : templateName;
    }

    /**
     * Reads root[section][arrayKey][index][key] as an int. Every missing level, and an index past the end of
     * the array, yields 0, so 0 also means "not sent". The section and the array element must be
     * JSON objects when present, or the casts throw ClassCastException.
     */
    private static int numberInJsonArray(JSONObject root, String section, String arrayKey, int index, String key) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        if (sectionObject == null) {
            return 0;
        }
        JSONArray optJSONArray = sectionObject.optJSONArray(arrayKey);
        if (optJSONArray != null) {
            // JSONArray.opt returns null for an index below 0 or at or past the length instead of
            // throwing. Asking for index 0 of an empty Visual array therefore gives 0 here rather
            // than an exception.
            JSONObject element = (JSONObject) optJSONArray.opt(index);
            // optInt accepts a number or a numeric string and truncates fractions, so an Intensity
            // of 40.7 or "40.7" reads as 40. Text that is not a number reads as the default 0.
            return element != null ? element.optInt(key, 0) : 0;
        } else {
            return 0;
        }
    }

    /**
     * Reads root[section][key] as an int, 0 when the section or key is missing. The argument order is
     * the same as boolObjectKey: field first, section second.
     */
    private static int numberObjectKey(String key, String section, JSONObject root) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        // Because 0 is also what a missing key gives, a caller cannot tell an explicit Intensity
        // of 0 from an absent one. The Color section works around this for TextureIntensity by
        // testing the key itself.
        return sectionObject != null ? sectionObject.optInt(key, 0) : 0;
    }

    /**
     * Builds the map in one pass over the top-level keys. A null argument gives null, while an
     * empty object gives a map holding only the FlawlessFace entry. Each other entry is present
     * only when a section feeding it was seen, and for some types only when that section was
     * enabled. A caller can therefore read a missing map key as that feature not being part of the
     * style. The map and every param in it are created anew on each call.
     */
    public static HashMap<DataStyleParser.DPParamType, DPBaseParam> parseJsonStyleContent(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        HashMap<DataStyleParser.DPParamType, DPBaseParam> hashMap = new HashMap<>();
        // Created before the loop and put into the map at the end without a condition, so the many
        // simple sections can write straight into it. Fields of sections that never appear keep
        // whatever values a new DataFlawlessFaceParam starts with.
        DataFlawlessFaceParam dataFlawlessFaceParam = new DataFlawlessFaceParam();
        Iterator<String> keys = jSONObject.keys();
        // Each of these locals stands for one separately keyed param and stays null until a
        // section that feeds it is met. The null checks before the final puts keep unused types
        // out of the map. Several sections can feed the same local, which is why each creation
        // below is guarded by a null test.
        DataContourParam dataContourParam = null;
        // Holds the DataGlassesParam created for the Glasses section. It is declared with the
        // DataHairDecorationParam type and is written through the same hEnable, hIntensity and
        // hTemplate fields.
        DataHairDecorationParam dataGlassesParam = null;
        DataHairParam dataHairParam = null;
        DataHairDecorationParam dataHairDecorationParam = null;
        DataEarringParam dataEarringParam = null;
        // Fed by both the FaceShape section and the FaceShape layer of Faceshape2. Freckle is fed
        // by Freckle and by a Faceshape2 layer. Dimple and BeautySpot are fed only by Faceshape2
        // layers.
        DataFaceShapeParam dataFaceShapeParam = null;
        DataFaceShapeParam dataFreckleParam = null;
        DataFaceShapeParam dataDimpleParam = null;
        DataFaceShapeParam dataBeautySpotParam = null;
        // The three DataFPaintParam locals (IMGBeautyspot, IMGFreckle and FPaint) are distinct
        // objects and go into the map under three different keys.
        DataFPaintParam dataImgBeautySpotParam = null;
        DataFPaintParam dataImgFreckleParam = null;
        DataFPaintParam dataFPaintParam = null;
        // Holds the DataBronzerParam made by the Bronzer section. It is declared with the contour
        // type, so the same ContourItemParam items and shadow slots are used.
        DataContourParam dataBronzerParam = null;
        DataEyecolorConcealerParam dataEyecolorConcealerParam = null;
        Data2dStickerParam data2dStickerParam = null;
        DataTextureStickParam dataTextureStickParam = null;
        DataBeardParam dataBeardParam = null;
        // keys() yields each top-level name once, and JSON object names are unique, so each
        // section is handled at most once per call. Sections that feed the same param interact in
        // whatever order the iterator yields them: FaceShape and Faceshape2, Hair and Hair2,
        // Shadow and ShadowUpper, Glitter and GlitterUpper, and the two contour and two concealer
        // sections.
        while (keys != null && keys.hasNext()) {
            String next = keys.next();
            // Names are matched exactly and case-sensitively, and a name that matches no branch is
            // skipped without error. The negated tests further down route some names to else
            // blocks at the end of their level, so their handling sits far below the test that
            // catches them. These are Contacts, Shadow/ShadowUpper, Glitter/GlitterUpper and
            // ContourLight/ContourShadow.
            if (next.equals("Soft")) {
                // The simplest sections follow this pattern: Enable through boolObjectKey and
                // Intensity through numberObjectKey. Both are read whether or not Enable is set,
                // so a disabled section still carries its intensity, and a section missing
                // Intensity gives 0.
                dataFlawlessFaceParam.skinSoften_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.skinSoften_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Circles")) {
                dataFlawlessFaceParam.dePoush_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.dePoush_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Blemishes")) {
                dataFlawlessFaceParam.deBlemish_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.deBlemish_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Whiten")) {
                dataFlawlessFaceParam.skinWhiten_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.skinWhiten_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Foundation")) {
                dataFlawlessFaceParam.foundation_Enable = boolObjectKey("Enable", next, jSONObject);
                // Color and intensity are read only when enabled and only from the first Visual
                // element. Extra elements are ignored, and a disabled Foundation leaves both
                // fields as they were.
                if (dataFlawlessFaceParam.foundation_Enable) {
                    dataFlawlessFaceParam.foundation_Color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                    dataFlawlessFaceParam.foundation_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                }
            } else if (next.equals("Blush")) {
                dataFlawlessFaceParam.blush_Enable = boolObjectKey("Enable", next, jSONObject);
                if (dataFlawlessFaceParam.blush_Enable) {
                    // The Visual array length sets blush_ColorNum and the size of both arrays,
                    // keeping the three in step. For example, a Visual of two elements gives
                    // arrays of length 2 filled from elements 0 and 1. An element without
                    // Intensity still fills its slot, with 0.
                    int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                    dataFlawlessFaceParam.blush_ColorNum = visualCount;
                    dataFlawlessFaceParam.blush_Color = new int[visualCount];
                    dataFlawlessFaceParam.blush_Intensity = new int[visualCount];
                    for (int i = 0; i < visualCount; i++) {
                        dataFlawlessFaceParam.blush_Color[i] = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                        dataFlawlessFaceParam.blush_Intensity[i] = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                    }
                    // Template is read from the Blush section itself, not from a Visual element.
                    dataFlawlessFaceParam.blush_Template = stringObjectKey(jSONObject, next, "Template");
                }
            } else if (next.equals("Slim")) {
                dataFlawlessFaceParam.faceSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.faceSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("CheekUp")) {
                dataFlawlessFaceParam.cheekUp_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.cheekUp_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Nose")) {
                dataFlawlessFaceParam.noseHigh_Enable = boolObjectKey("Enable", next, jSONObject);
                dataFlawlessFaceParam.noseHigh_Intensity = numberObjectKey("Intensity", next, jSONObject);
            } else if (next.equals("Liners")) {
                // Liners nests its Up and Down entries one level deeper. optJSONObject returns
                // null when the value is missing or is not an object, so a Liners value that is
                // not an object is skipped here instead of reaching a cast.
                JSONObject linersSection = jSONObject.optJSONObject(next);
                if (linersSection != null) {
                    Iterator<String> eyelinerKeys = linersSection.keys();
                    while (eyelinerKeys != null && eyelinerKeys.hasNext()) {
                        String eyelinerKey = eyelinerKeys.next();
                        if (eyelinerKey.equals("Up")) {
                            // Passing linersSection as the root makes the readers resolve
                            // Liners.Up.Enable and Liners.Up.Visual[0].Color. The same helpers
                            // serve any depth this way.
                            dataFlawlessFaceParam.eyeline_Enable = boolObjectKey("Enable", eyelinerKey, linersSection);
                            if (dataFlawlessFaceParam.eyeline_Enable) {
                                dataFlawlessFaceParam.eyeline_Color = colorNumberWithServerString(stringInJsonArray(linersSection, eyelinerKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.eyeline_Intensity = numberInJsonArray(linersSection, eyelinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.upperEyeline_Template = stringObjectKey(linersSection, eyelinerKey, "Template");
                            }
                        } else if (eyelinerKey.equals("Down")) {
                            // Down fills the lower eyeliner fields with the same reads as Up. Keys
                            // inside Liners other than Up and Down are ignored.
                            dataFlawlessFaceParam.lowerEyeline_Enable = boolObjectKey("Enable", eyelinerKey, linersSection);
                            if (dataFlawlessFaceParam.lowerEyeline_Enable) {
                                dataFlawlessFaceParam.lowerEyeline_Color = colorNumberWithServerString(stringInJsonArray(linersSection, eyelinerKey, "Visual", 0, "Color"));
                                dataFlawlessFaceParam.lowerEyeline_Intensity = numberInJsonArray(linersSection, eyelinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lowerEyeline_Template = stringObjectKey(linersSection, eyelinerKey, "Template");
                            }
                        }
                    }
                }
            } else if (next.equals("CEyeLiner")) {
                // CEyeLiner uses the same Up/Down nesting as Liners but reads no Color. It reads
                // only the first Visual Intensity and the Template, and only when that side is
                // enabled.
                JSONObject colorLinersSection = jSONObject.optJSONObject(next);
                if (colorLinersSection != null) {
                    Iterator<String> colorEyelinerKeys = colorLinersSection.keys();
                    while (colorEyelinerKeys != null && colorEyelinerKeys.hasNext()) {
                        String colorEyelinerKey = colorEyelinerKeys.next();
                        if (colorEyelinerKey.equals("Up")) {
                            dataFlawlessFaceParam.colorEyeline_Enable = boolObjectKey("Enable", colorEyelinerKey, colorLinersSection);
                            if (dataFlawlessFaceParam.colorEyeline_Enable) {
                                dataFlawlessFaceParam.colorEyeline_Intensity = numberInJsonArray(colorLinersSection, colorEyelinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.upperColorEyeLine_Template = stringObjectKey(colorLinersSection, colorEyelinerKey, "Template");
                            }
                        } else if (colorEyelinerKey.equals("Down")) {
                            dataFlawlessFaceParam.lowerColorEyeline_Enable = boolObjectKey("Enable", colorEyelinerKey, colorLinersSection);
                            if (dataFlawlessFaceParam.lowerColorEyeline_Enable) {
                                dataFlawlessFaceParam.lowerColorEyeline_Intensity = numberInJsonArray(colorLinersSection, colorEyelinerKey, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lowerColorEyeLine_Template = stringObjectKey(colorLinersSection, colorEyelinerKey, "Template");
                            }
                        }
                    }
                }
            } else if (!next.equals("Contacts")) {
                if (next.equals("Color")) {
                    dataFlawlessFaceParam.irisColor_Enable = boolObjectKey("Enable", next, jSONObject);
                    if (dataFlawlessFaceParam.irisColor_Enable) {
                        // Color, intensity and the template below are read only when Color is
                        // enabled. A disabled Color leaves every iris field as it was.
                        dataFlawlessFaceParam.irisColor_Color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                        dataFlawlessFaceParam.irisColor_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                        dataFlawlessFaceParam.irisColor_TextureIntensity = numberInJsonArray(jSONObject, next, "Visual", 0, "TextureIntensity");
                        // TextureIntensity alone tells absent from zero. When Visual[0] exists as
                        // an object but has no TextureIntensity key, the 0 read just above is
                        // replaced by -1. If Visual or its first element is missing, the 0 stays.
                        // For example, Visual [{"Intensity":50}] gives -1, while Visual
                        // [{"TextureIntensity":0}] gives 0.
                        if (jSONObject.opt(next) != null && ((JSONObject) jSONObject.opt(next)).optJSONArray("Visual") != null && ((JSONObject) jSONObject.opt(next)).optJSONArray("Visual").opt(0) != null && ((JSONObject) ((JSONObject) jSONObject.opt(next)).optJSONArray("Visual").opt(0)).opt("TextureIntensity") == null) {
                            dataFlawlessFaceParam.irisColor_TextureIntensity = -1;
                        }
                        // TextureAreaIntensity has no such check and reads as 0 when absent.
                        dataFlawlessFaceParam.irisColor_AreaIntensity = numberInJsonArray(jSONObject, next, "Visual", 0, "TextureAreaIntensity");
                        dataFlawlessFaceParam.irisColor_Template = stringObjectKey(jSONObject, next, "Template");
                    }
                } else if (next.equals("Lashes")) {
                    // Lashes uses the Up/Down nesting too. Unlike Liners, its templates pass
                    // through convertFromBrandTemplateName, so a value such as "brand_001_up.ini"
                    // is stored as "up.ini".
                    JSONObject lashesSection = jSONObject.optJSONObject(next);
                    if (lashesSection != null) {
                        Iterator<String> lashesKeys = lashesSection.keys();
                        while (lashesKeys != null && lashesKeys.hasNext()) {
                            String lashesKey = lashesKeys.next();
                            if (lashesKey.equals("Up")) {
                                dataFlawlessFaceParam.eyelash_Enable = boolObjectKey("Enable", lashesKey, lashesSection);
                                if (dataFlawlessFaceParam.eyelash_Enable) {
                                    dataFlawlessFaceParam.eyelash_Color = colorNumberWithServerString(stringInJsonArray(lashesSection, lashesKey, "Visual", 0, "Color"));
                                    dataFlawlessFaceParam.eyelash_Intensity = numberInJsonArray(lashesSection, lashesKey, "Visual", 0, "Intensity");
                                    dataFlawlessFaceParam.upperEyelash_Template = convertFromBrandTemplateName(stringObjectKey(lashesSection, lashesKey, "Template"));
                                }
                            } else if (lashesKey.equals("Down")) {
                                dataFlawlessFaceParam.lowerEyelash_Enable = boolObjectKey("Enable", lashesKey, lashesSection);
                                if (dataFlawlessFaceParam.lowerEyelash_Enable) {
                                    dataFlawlessFaceParam.lowerEyelash_Color = colorNumberWithServerString(stringInJsonArray(lashesSection, lashesKey, "Visual", 0, "Color"));
                                    dataFlawlessFaceParam.lowerEyelash_Intensity = numberInJsonArray(lashesSection, lashesKey, "Visual", 0, "Intensity");
                                    dataFlawlessFaceParam.lowerEyelash_Template = convertFromBrandTemplateName(stringObjectKey(lashesSection, lashesKey, "Template"));
                                }
                            }
                        }
                    }
                } else if (!next.equals("Shadow") && !next.equals("ShadowUpper")) {
                    // ShadowLower writes its own eyeshadowlower fields, with no upper/plain
                    // precedence. Unlike Shadow, it reads Template and the Visual arrays whether
                    // or not Enable is set. A disabled ShadowLower with no Visual still replaces
                    // both arrays with empty ones of length 0.
                    if (next.equals("ShadowLower")) {
                        dataFlawlessFaceParam.eyeshadowlower_Enable = boolObjectKey("Enable", next, jSONObject);
                        dataFlawlessFaceParam.eyeshadowlower_Template = stringObjectKey(jSONObject, next, "Template");
                        int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                        dataFlawlessFaceParam.eyeshadowlower_ColorNum = visualCount;
                        dataFlawlessFaceParam.eyeshadowlower_Color = new int[visualCount];
                        dataFlawlessFaceParam.eyeshadowlower_Intensity = new int[visualCount];
                        for (int i = 0; i < visualCount; i++) {
                            dataFlawlessFaceParam.eyeshadowlower_Color[i] = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                            dataFlawlessFaceParam.eyeshadowlower_Intensity[i] = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                        }
                    } else if (!next.equals("Glitter") && !next.equals("GlitterUpper")) {
                        if (next.equals("GlitterLower")) {
                            // GlitterLower has no upper/plain pairing, so it is read in full
                            // whether or not Enable is set.
                            boolean enabled = boolObjectKey("Enable", next, jSONObject);
                            String glitterLowerTemplate = stringObjectKey(jSONObject, next, "Template");
                            // With no Template, a bare Intensity key on the section selects the
                            // fixed "glitter_01.ini" template. If Intensity is absent too, neither
                            // field is written. For example, {"Enable":true,"Intensity":30} gives
                            // template "glitter_01.ini" and intensity 30.
                            if (glitterLowerTemplate == null || glitterLowerTemplate.length() <= 0) {
                                JSONObject glitterLowerSection = (JSONObject) jSONObject.opt(next);
                                if (glitterLowerSection != null && glitterLowerSection.opt("Intensity") != null) {
                                    dataFlawlessFaceParam.glitterlower_Intensity = glitterLowerSection.optInt("Intensity", 0);
                                    dataFlawlessFaceParam.glitterlower_Template = "glitter_01.ini";
                                }
                            } else {
                                // With a Template given, the intensity comes from Visual[0]
                                // instead of the section's own Intensity key, and is 0 when Visual
                                // is missing.
                                dataFlawlessFaceParam.glitterlower_Template = glitterLowerTemplate;
                                dataFlawlessFaceParam.glitterlower_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                            }
                            // Enable is stored after the template choice and regardless of it.
                            // GlitterLower can therefore end up enabled with no template when
                            // neither Template nor Intensity is present.
                            dataFlawlessFaceParam.glitterlower_Enable = enabled;
                        } else if (next.equals("CatchLight")) {
                            // CatchLight reads Intensity from the section rather than from Visual.
                            // Its Template is stored as sent, with no brand prefix stripping.
                            dataFlawlessFaceParam.catchLight_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.catchLight_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFlawlessFaceParam.catchLight_Template = stringObjectKey(jSONObject, next, "Template");
                        } else if (next.equals("Brighten")) {
                            dataFlawlessFaceParam.eyeBrighten_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.eyeBrighten_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Enlarge")) {
                            dataFlawlessFaceParam.eyeBig_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.eyeBig_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Eyebrow")) {
                            // Eyebrow reads all four fields whether or not Enable is set. Only its
                            // Template passes through convertFromBrandTemplateName; for example
                            // "brand_002_arch.ini" becomes "arch.ini".
                            dataFlawlessFaceParam.eyebrow_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.eyebrow_Template = convertFromBrandTemplateName(stringObjectKey(jSONObject, next, "Template"));
                            // Color and intensity come from the first Visual element only. Without
                            // Visual the intensity is 0.
                            dataFlawlessFaceParam.eyebrow_Color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                            dataFlawlessFaceParam.eyebrow_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                        } else if (next.equals("EyebrowThick")) {
                            dataFlawlessFaceParam.eyebrow_Thick_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.eyebrow_Thick_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Smile")) {
                            dataFlawlessFaceParam.faceSmile_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.faceSmile_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Lipstick")) {
                            // Lipstick takes Color directly from the section, not from Visual, and
                            // only when enabled. Intensity and Template are read either way.
                            dataFlawlessFaceParam.lipstick_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.lipstick_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFlawlessFaceParam.lipstick_Template = stringObjectKey(jSONObject, next, "Template");
                            if (dataFlawlessFaceParam.lipstick_Enable) {
                                dataFlawlessFaceParam.lipstick_Color = colorNumberWithServerString(stringObjectKey(jSONObject, next, "Color"));
                            }
                        } else if (next.equals("LipGlitter")) {
                            dataFlawlessFaceParam.lipGlitter_Enable = boolObjectKey("Enable", next, jSONObject);
                            // Type is read whatever Enable says. The Visual intensity and color
                            // are read only when enabled.
                            dataFlawlessFaceParam.lipGlitterType = numberObjectKey("Type", next, jSONObject);
                            if (dataFlawlessFaceParam.lipGlitter_Enable) {
                                dataFlawlessFaceParam.lipGlitter_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                                dataFlawlessFaceParam.lipGlitter_Color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                            }
                        } else if (next.equals("LipTattoo")) {
                            dataFlawlessFaceParam.lipTattoo_enable = boolObjectKey("Enable", next, jSONObject);
                            // LipTattoo takes its intensity from Visual[0] but reads no color.
                            // Enable, intensity and template are all read whether or not it is
                            // enabled.
                            dataFlawlessFaceParam.lipTattoo_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                            dataFlawlessFaceParam.lipTattoo_Template = stringObjectKey(jSONObject, next, "Template");
                        } else if (next.equals("LipLine")) {
                            dataFlawlessFaceParam.lipLine_enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.lipLine_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFlawlessFaceParam.lipLine_Thick_Intensity = numberObjectKey("ThickIntensity", next, jSONObject);
                            // The key here is lowercase "type", unlike "Type" in LipGlitter and
                            // Hair2. Lookups are case-sensitive, so a LipLine sending "Type" gives
                            // 0.
                            dataFlawlessFaceParam.lipLine_Type = numberObjectKey("type", next, jSONObject);
                            // Color is read whether or not LipLine is enabled.
                            dataFlawlessFaceParam.lipLine_Color = colorNumberWithServerString(stringObjectKey(jSONObject, next, "Color"));
                        } else if (next.equals("LipMatte")) {
                            dataFlawlessFaceParam.lipMatte_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.lipMatte_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Gloss")) {
                            dataFlawlessFaceParam.lipgloss_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.lipgloss_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("SuperGloss")) {
                            dataFlawlessFaceParam.supergloss_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.supergloss_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("LipPlump")) {
                            dataFlawlessFaceParam.lipPlump_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.lipPlump_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("MouthAdjust")) {
                            dataFlawlessFaceParam.mouthLengthen_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.mouthLengthen_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("Teeth")) {
                            dataFlawlessFaceParam.teethWhiten_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.teethWhiten_Intensity = numberObjectKey("Intensity", next, jSONObject);
                        } else if (next.equals("FacePaint")) {
                            dataFlawlessFaceParam.facePaint_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFlawlessFaceParam.facePaint_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFlawlessFaceParam.facePaint_Template = stringObjectKey(jSONObject, next, "Template");
                        } else if (next.equals("FPaint")) {
                            // The FPaint param is created as soon as the section appears, so it
                            // enters the map even when its Enable is false. The same holds for
                            // IMGFreckle, IMGBeautyspot, Freckle, FaceShape, 2DSticker,
                            // TextureStick, Earring, HairDecoration, Glasses and Beard.
                            if (dataFPaintParam == null) {
                                dataFPaintParam = new DataFPaintParam(DataStyleParser.DPParamType.DPParamType_FPaint);
                            }
                            dataFPaintParam.fPaint_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFPaintParam.fPaint_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFPaintParam.fPaint_Template = stringObjectKey(jSONObject, next, "Template");
                        } else if (next.equals("IMGFreckle")) {
                            if (dataImgFreckleParam == null) {
                                // IMGFreckle uses the DataFPaintParam.createParamWith factory with
                                // its own type. It is a separate object from FPaint and goes into
                                // the map under DPParamType_ImgFreckle.
                                dataImgFreckleParam = DataFPaintParam.createParamWith(DataStyleParser.DPParamType.DPParamType_ImgFreckle);
                            }
                            dataImgFreckleParam.fPaint_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataImgFreckleParam.fPaint_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataImgFreckleParam.fPaint_Template = stringObjectKey(jSONObject, next, "Template");
                        } else if (next.equals("Freckle")) {
                            // The Freckle local is shared with the Freckle layer of Faceshape2, so
                            // whichever of the two is reached later sets Enable, Intensity and
                            // Template.
                            if (dataFreckleParam == null) {
                                dataFreckleParam = new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_Freckle);
                            }
                            dataFreckleParam.faceShape_Enable = boolObjectKey("Enable", next, jSONObject);
                            dataFreckleParam.faceShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            dataFreckleParam.faceShape_Template = stringObjectKey(jSONObject, next, "Template");
                            // Model is set only by this section and by FaceShape. A Faceshape2
                            // layer leaves fsModelIdentity as is.
                            dataFreckleParam.fsModelIdentity = stringObjectKey(jSONObject, next, "Model");
                        } else if (next.equals("FaceShape")) {
                            // FaceShape reuses the param when Faceshape2 has already created it,
                            // and overwrites Enable, Intensity, Template and Model. If Faceshape2
                            // comes later, it overwrites all of these but Model.
                            DataFaceShapeParam currentFaceShapeParam = dataFaceShapeParam == null ? new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_FaceShape) : dataFaceShapeParam;
                            currentFaceShapeParam.faceShape_Enable = boolObjectKey("Enable", next, jSONObject);
                            currentFaceShapeParam.faceShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            currentFaceShapeParam.faceShape_Template = stringObjectKey(jSONObject, next, "Template");
                            currentFaceShapeParam.fsModelIdentity = stringObjectKey(jSONObject, next, "Model");
                            dataFaceShapeParam = currentFaceShapeParam;
                        } else if (next.equals("Faceshape2")) {
                            // Faceshape2 is a container: under Layer it may hold FaceShape,
                            // Freckle, Dimple and BeautySpot objects, each feeding its own param.
                            // Layers it does not contain are left untouched.
                            JSONObject faceshape2Section = jSONObject.optJSONObject(next);
                            if (faceshape2Section != null) {
                                boolean enabled = boolObjectKey("Enable", next, jSONObject);
                                // Nothing is written unless Faceshape2 is enabled and has a Layer
                                // object. A disabled Faceshape2 therefore neither creates params
                                // nor clears values set by a FaceShape or Freckle section.
                                if (enabled && faceshape2Section.optJSONObject("Layer") != null) {
                                    JSONObject layer = faceshape2Section.optJSONObject("Layer");
                                    if (layer.optJSONObject("FaceShape") != null) {
                                        if (dataFaceShapeParam == null) {
                                            dataFaceShapeParam = new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_FaceShape);
                                        }
                                        // enabled is always true at this point, so each layer
                                        // found turns its param on. FaceShape and Freckle can be
                                        // switched off only through their own top-level sections.
                                        dataFaceShapeParam.faceShape_Enable = enabled;
                                        // With layer as the root, this resolves
                                        // Faceshape2.Layer.FaceShape.Intensity. The Template comes
                                        // from the same layer object, and no Visual array is
                                        // involved.
                                        dataFaceShapeParam.faceShape_Intensity = numberObjectKey("Intensity", "FaceShape", layer);
                                        dataFaceShapeParam.faceShape_Template = stringObjectKey(layer, "FaceShape", "Template");
                                    }
                                    if (layer.optJSONObject("Freckle") != null) {
                                        if (dataFreckleParam == null) {
                                            dataFreckleParam = new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_Freckle);
                                        }
                                        dataFreckleParam.faceShape_Enable = enabled;
                                        dataFreckleParam.faceShape_Intensity = numberObjectKey("Intensity", "Freckle", layer);
                                        // The Freckle layer overwrites Enable, Intensity and
                                        // Template of the shared Freckle param, or of a new one if
                                        // no Freckle section was seen yet.
                                        dataFreckleParam.faceShape_Template = stringObjectKey(layer, "Freckle", "Template");
                                    }
                                    // Dimple and BeautySpot params come only from these layers; no
                                    // top-level section creates them.
                                    if (layer.optJSONObject("Dimple") != null) {
                                        if (dataDimpleParam == null) {
                                            dataDimpleParam = new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_Dimple);
                                        }
                                        dataDimpleParam.faceShape_Enable = enabled;
                                        dataDimpleParam.faceShape_Intensity = numberObjectKey("Intensity", "Dimple", layer);
                                        dataDimpleParam.faceShape_Template = stringObjectKey(layer, "Dimple", "Template");
                                    }
                                    if (layer.optJSONObject("BeautySpot") != null) {
                                        if (dataBeautySpotParam == null) {
                                            dataBeautySpotParam = new DataFaceShapeParam(DataStyleParser.DPParamType.DPParamType_Beautyspot);
                                        }
                                        dataBeautySpotParam.faceShape_Enable = enabled;
                                        dataBeautySpotParam.faceShape_Intensity = numberObjectKey("Intensity", "BeautySpot", layer);
                                        dataBeautySpotParam.faceShape_Template = stringObjectKey(layer, "BeautySpot", "Template");
                                    }
                                }
                            }
                        } else if (next.equals("Hair")) {
                            // Hair writes nothing when disabled. The hair param is created only
                            // here or by Hair2.
                            if (boolObjectKey("Enable", next, jSONObject)) {
                                if (dataHairParam == null) {
                                    dataHairParam = new DataHairParam();
                                }
                                String hairTemplate = stringObjectKey(jSONObject, next, "Template");
                                // RealHair is used only in the "hair_0" case and the Visual color
                                // only in the general case. Both are read up front regardless.
                                String realHairColor = stringObjectKey(jSONObject, next, "RealHair");
                                String visualColor = stringInJsonArray(jSONObject, next, "Visual", 0, "Color");
                                String colorTemplate;
                                int colorType;
                                int hairType;
                                // Three cases follow. "hair_reset" clears the hair: no template,
                                // no color template, color type 0 and hair type 0.
                                if (hairTemplate != null && hairTemplate.equals("hair_reset")) {
                                    hairTemplate = null;
                                    colorTemplate = null;
                                    colorType = 0;
                                    hairType = 0;
                                } else if (hairTemplate != null && hairTemplate.equals("hair_0")) {
                                    if (realHairColor != null && realHairColor.length() > 0) {
                                        colorTemplate = DataStyleParser.convertIntColorToHexString(colorNumberWithServerString(realHairColor));
                                        colorType = 1;
                                        hairType = 1;
                                        hairTemplate = null;
                                    } else {
                                        colorType = 1;
                                        hairType = 1;
                                        hairTemplate = null;
                                        colorTemplate = null;
                                    }
                                } else {
                                    if (visualColor != null && visualColor.length() > 0) {
                                        colorTemplate = DataStyleParser.convertIntColorToHexString(colorNumberWithServerString(visualColor));
                                        colorType = 1;
                                    } else {
                                        colorType = 1;
                                        colorTemplate = null;
                                    }
                                    hairType = 2;
                                }
                                // All five fields are written together, so an enabled Hair section
                                // replaces whatever an earlier Hair2 stored for template and
                                // color, even with null. hair_Intensity and hair_LightIntensity
                                // are not touched here.
                                dataHairParam.hair_Enable = true;
                                dataHairParam.hair_Type = hairType;
                                dataHairParam.hair_Template = hairTemplate;
                                dataHairParam.hair_ColorType = colorType;
                                dataHairParam.hair_Color_Template = colorTemplate;
                            }
                        } else if (next.equals("Hair2")) {
                            // Hair2 acts only when its Type is above 0. A missing section, a
                            // missing Type or a Type of 0 leaves the hair param untouched. Unlike
                            // Hair, the type number is taken as sent rather than derived from the
                            // template.
                            int hairType = numberObjectKey("Type", next, jSONObject);
                            if (hairType > 0) {
                                if (dataHairParam == null) {
                                    dataHairParam = new DataHairParam();
                                }
                                dataHairParam.hair_Enable = true;
                                dataHairParam.hair_Type = hairType;
                                String hairTemplate = stringObjectKey(jSONObject, next, "Template");
                                // The template and, further down, the color template are replaced
                                // only with non-empty values. An empty or absent one keeps what an
                                // earlier Hair section stored.
                                if (hairTemplate != null && hairTemplate.length() > 0) {
                                    dataHairParam.hair_Template = hairTemplate;
                                }
                                // hair2Section is not null here: numberObjectKey returned a Type
                                // above 0, which needs the section object to exist.
                                JSONObject hair2Section = jSONObject.optJSONObject(next);
                                // Reads Hair2.Color.ColorType, which is 0 when the Color object or
                                // its key is missing. The value is stored even when it is 0.
                                int colorType = numberObjectKey("ColorType", "Color", hair2Section);
                                dataHairParam.hair_ColorType = colorType;
                                if (colorType > 0) {
                                    String colorTemplate = stringObjectKey(hair2Section, "Color", "ColorTemplate");
                                    if (colorTemplate != null && colorTemplate.length() > 0) {
                                        dataHairParam.hair_Color_Template = colorTemplate;
                                    }
                                }
                                // Intensity and LightIntensity are taken from Hair2.Color only
                                // when present. They must be held as Integer values in the JSON
                                // object, because the value from opt is cast to Integer.
                                if (hair2Section.optJSONObject("Color") != null && hair2Section.optJSONObject("Color").opt("Intensity") != null) {
                                    dataHairParam.hair_Intensity = Integer.valueOf(((Integer) hair2Section.optJSONObject("Color").opt("Intensity")).intValue());
                                }
                                if (hair2Section.optJSONObject("Color") != null && hair2Section.optJSONObject("Color").opt("LightIntensity") != null) {
                                    dataHairParam.hair_LightIntensity = Integer.valueOf(((Integer) hair2Section.optJSONObject("Color").opt("LightIntensity")).intValue());
                                }
                            }
                        } else if (!next.equals("ContourLight") && !next.equals("ContourShadow")) {
                            // Light and shadow concealer entries share one param, and isConcealerLight picks
                            // the light or shadow slot. A disabled entry does nothing, so the
                            // param exists only if at least one of the two is enabled.
                            if (next.equals("EyeColorConcealerLight") || next.equals("EyeColorConcealerShadow")) {
                                boolean isConcealerLight = next.equals("EyeColorConcealerLight");
                                boolean enabled = boolObjectKey("Enable", next, jSONObject);
                                if (enabled) {
                                    if (dataEyecolorConcealerParam == null) {
                                        dataEyecolorConcealerParam = new DataEyecolorConcealerParam();
                                    }
                                    dataEyecolorConcealerParam.ACP_Enable = enabled;
                                    // Each Visual element names an Area and a Template. Elements
                                    // with an empty or missing Template are skipped, so they
                                    // create no item and clear no slot.
                                    int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                                    for (int i = 0; i < visualCount; i++) {
                                        int area = numberInJsonArray(jSONObject, next, "Visual", i, "Area");
                                        String template = stringInJsonArray(jSONObject, next, "Visual", i, "Template");
                                        if (template != null && template.length() > 0) {
                                            DataEyecolorConcealerParam.EyecolorConcealerItemParam eyecolorConcealerItemParam = new DataEyecolorConcealerParam.EyecolorConcealerItemParam();
                                            eyecolorConcealerItemParam.m_template = template;
                                            // Color and intensity come from the same Visual
                                            // element as the template, so each area item carries
                                            // its own color.
                                            eyecolorConcealerItemParam.m_color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                                            eyecolorConcealerItemParam.m_intensity = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                                            // Area picks the slot: 1 Forehead, 2 Cheek, 3 Nose, 4
                                            // Chin. Any other value, including 0 from a missing
                                            // Area, drops the item. A later element with the same
                                            // Area replaces an earlier one. For example, Visual
                                            // [{"Area":2,"Template":"a"},{"Area":2,"Template":"b"}]
                                            // on the light section leaves lightCheekParam with
                                            // template "b".
                                            if (area == 1) {
                                                if (isConcealerLight) {
                                                    dataEyecolorConcealerParam.lightForeheadParam = eyecolorConcealerItemParam;
                                                } else {
                                                    dataEyecolorConcealerParam.shadowForeheadParam = eyecolorConcealerItemParam;
                                                }
                                            } else if (area == 2) {
                                                if (isConcealerLight) {
                                                    dataEyecolorConcealerParam.lightCheekParam = eyecolorConcealerItemParam;
                                                } else {
                                                    dataEyecolorConcealerParam.shadowCheekParam = eyecolorConcealerItemParam;
                                                }
                                            } else if (area == 3) {
                                                if (isConcealerLight) {
                                                    dataEyecolorConcealerParam.lightNoseParam = eyecolorConcealerItemParam;
                                                } else {
                                                    dataEyecolorConcealerParam.shadowNoseParam = eyecolorConcealerItemParam;
                                                }
                                            } else if (area == 4) {
                                                if (isConcealerLight) {
                                                    dataEyecolorConcealerParam.lightChinParam = eyecolorConcealerItemParam;
                                                } else {
                                                    dataEyecolorConcealerParam.shadowChinParam = eyecolorConcealerItemParam;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (next.equals("ColorLipstick")) {
                                // ColorLipstick writes its own colorLipstick fields on the shared
                                // param and reads no Color key, only Enable, Intensity and
                                // Template.
                                dataFlawlessFaceParam.colorLipstick_enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.colorLipstick_Intensity = numberObjectKey("Intensity", next, jSONObject);
                                dataFlawlessFaceParam.colorLipstick_Template = stringObjectKey(jSONObject, next, "Template");
                            } else if (next.equals("2DSticker")) {
                                // 2DSticker stores only Enable and Template. Its param enters the
                                // map whenever the section appears.
                                if (data2dStickerParam == null) {
                                    data2dStickerParam = new Data2dStickerParam();
                                }
                                data2dStickerParam.spotlight2dSticker_Enable = boolObjectKey("Enable", next, jSONObject);
                                data2dStickerParam.spotlight2dSticker_Template = stringObjectKey(jSONObject, next, "Template");
                            } else if (next.equals("EyebrowRemoval")) {
                                // EyebrowRemoval carries only a flag; no intensity is read.
                                dataFlawlessFaceParam.eyebrowRemoval_Enable = boolObjectKey("Enable", next, jSONObject);
                            } else if (next.equals("TextureStick")) {
                                if (dataTextureStickParam == null) {
                                    dataTextureStickParam = new DataTextureStickParam();
                                }
                                dataTextureStickParam.tstick_Enable = boolObjectKey("Enable", next, jSONObject);
                                // A new list replaces templateInfos each time, and every Visual
                                // element becomes an entry, with 0 intensity or a null template
                                // where a key is missing. Unlike the contour sections, entries
                                // without a Template are kept. List order follows the Visual
                                // array.
                                ArrayList<DataTextureStickParam.TemplateInfo> arrayList = new ArrayList<>();
                                int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                                for (int i = 0; i < visualCount; i++) {
                                    int intensity = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                                    String template = stringInJsonArray(jSONObject, next, "Visual", i, "Template");
                                    DataTextureStickParam.TemplateInfo templateInfo = new DataTextureStickParam.TemplateInfo();
                                    templateInfo.tstick_Intensity = intensity;
                                    templateInfo.tstick_Template = template;
                                    arrayList.add(templateInfo);
                                }
                                dataTextureStickParam.templateInfos = arrayList;
                            } else if (next.equals("Earring")) {
                                if (dataEarringParam == null) {
                                    dataEarringParam = new DataEarringParam();
                                }
                                // Earring reads all four values whether or not it is enabled.
                                // StandardSize is a plain number on the section and is 0 when
                                // absent.
                                dataEarringParam.eEnable = boolObjectKey("Enable", next, jSONObject);
                                dataEarringParam.eIntensity = numberObjectKey("Intensity", next, jSONObject);
                                dataEarringParam.eTemplate = stringObjectKey(jSONObject, next, "Template");
                                dataEarringParam.eStandardSize = numberObjectKey("StandardSize", next, jSONObject);
                            } else if (next.equals("SkinGloss")) {
                                // SkinGloss starts a long run of sections that use the same
                                // Enable-plus-Intensity pattern as Soft, each writing its own pair
                                // of fields on the shared param.
                                dataFlawlessFaceParam.skinGloss_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.skinGloss_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LipPlumpDiffer")) {
                                dataFlawlessFaceParam.lipPlumpDiffer_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.lipPlumpDiffer_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LyingSilkworm")) {
                                dataFlawlessFaceParam.lyingSilkworm_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.lyingSilkworm_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("CheekSlender")) {
                                dataFlawlessFaceParam.cheekSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.cheekSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("FaceShrink")) {
                                dataFlawlessFaceParam.faceShrink_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.faceShrink_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("FaceReshape")) {
                                dataFlawlessFaceParam.faceReshape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.faceReshape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("FaceWidth")) {
                                dataFlawlessFaceParam.faceWidth_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.faceWidth_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeSize")) {
                                dataFlawlessFaceParam.eyeSize_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeSize_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeWidth")) {
                                dataFlawlessFaceParam.eyeWidth_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeWidth_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeHeight")) {
                                dataFlawlessFaceParam.eyeHeight_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeHeight_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeDistance")) {
                                dataFlawlessFaceParam.eyeDistance_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeDistance_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("PupilBright")) {
                                dataFlawlessFaceParam.pupilBright_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.pupilBright_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("AntiShine")) {
                                dataFlawlessFaceParam.antiShine_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.antiShine_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeSharp")) {
                                dataFlawlessFaceParam.eyeSharpe_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeSharpe_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseSlender")) {
                                dataFlawlessFaceParam.noseSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("DoubleEyeLid")) {
                                dataFlawlessFaceParam.doubleEyeLid_Enable = boolObjectKey("Enable", next, jSONObject);
                                // Intensity and Template are read only when enabled. A disabled
                                // DoubleEyeLid leaves the earlier or initial values of those two
                                // fields in place.
                                if (dataFlawlessFaceParam.doubleEyeLid_Enable) {
                                    dataFlawlessFaceParam.doubleEyeLid_Intensity = numberObjectKey("Intensity", next, jSONObject);
                                    dataFlawlessFaceParam.doubleEyeLid_Template = stringObjectKey(jSONObject, next, "Template");
                                }
                            } else if (next.equals("EyebrowDye")) {
                                // Intensity is read either way, but Color only when enabled. Color
                                // comes from the section's own Color key rather than from Visual.
                                dataFlawlessFaceParam.eyebrowDye_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyebrowDye_Intensity = numberObjectKey("Intensity", next, jSONObject);
                                if (dataFlawlessFaceParam.eyebrowDye_Enable) {
                                    dataFlawlessFaceParam.eyebrowDye_Color = colorNumberWithServerString(stringObjectKey(jSONObject, next, "Color"));
                                }
                            } else if (next.equals("TextureEyebrow")) {
                                // TextureEyebrow reads color and intensity from Visual[0] and
                                // Template from the section, all only when enabled. Unlike
                                // Eyebrow, its template is stored without brand prefix stripping.
                                dataFlawlessFaceParam.textureEyebrow_Enable = boolObjectKey("Enable", next, jSONObject);
                                if (dataFlawlessFaceParam.textureEyebrow_Enable) {
                                    dataFlawlessFaceParam.textureEyebrow_Color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                                    dataFlawlessFaceParam.textureEyebrow_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                                    dataFlawlessFaceParam.textureEyebrow_Template = stringObjectKey(jSONObject, next, "Template");
                                }
                            } else if (next.equals("CheekSlenderShape")) {
                                dataFlawlessFaceParam.cheekSlenderShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.cheekSlenderShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("JawSlenderShape")) {
                                dataFlawlessFaceParam.jawSlenderShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.jawSlenderShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ChinSlenderShape")) {
                                dataFlawlessFaceParam.chinSlenderShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.chinSlenderShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyebrowAdjust")) {
                                // One Enable governs three separate intensities, read from
                                // WidthIntensity, LocateIntensity and LengthenIntensity. Each is 0
                                // when its key is absent.
                                dataFlawlessFaceParam.eyebrowShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyebrowWidthShape_Intensity = numberObjectKey("WidthIntensity", next, jSONObject);
                                dataFlawlessFaceParam.eyebrowLocateShape_Intensity = numberObjectKey("LocateIntensity", next, jSONObject);
                                dataFlawlessFaceParam.eyebrowLengthenShape_Intensity = numberObjectKey("LengthenIntensity", next, jSONObject);
                            } else if (next.equals("NoseSizeShape")) {
                                dataFlawlessFaceParam.noseSizeShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseSizeShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseWidthShape")) {
                                dataFlawlessFaceParam.noseWidthShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseWidthShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseNarrowShape")) {
                                dataFlawlessFaceParam.noseNarrowShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseNarrowShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseLiftShape")) {
                                dataFlawlessFaceParam.noseLiftShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseLiftShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseTipShape")) {
                                dataFlawlessFaceParam.noseTipShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseTipShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseTopWidthShape")) {
                                dataFlawlessFaceParam.noseTopWidthShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseTopWidthShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeTiltShape")) {
                                dataFlawlessFaceParam.eyeTiltShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeTiltShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeBrowTiltShape")) {
                                dataFlawlessFaceParam.eyeBrowTiltShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeBrowTiltShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeBrowRaiseShape")) {
                                dataFlawlessFaceParam.eyeBrowRaiseShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeBrowRaiseShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("SmirkShape")) {
                                dataFlawlessFaceParam.smirkShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.smirkShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ForeheadShape")) {
                                dataFlawlessFaceParam.foreheadShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.foreheadShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeBrowLiftShape")) {
                                dataFlawlessFaceParam.eyeBrowLiftShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeBrowLiftShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("EyeBrowShapeShape")) {
                                dataFlawlessFaceParam.eyeBrowShapeShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeBrowShapeShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("NoseWingShape")) {
                                dataFlawlessFaceParam.noseWingShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.noseWingShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ForeheadShrinkShape")) {
                                dataFlawlessFaceParam.foreheadShrinkShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.foreheadShrinkShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ForeheadWidthShape")) {
                                dataFlawlessFaceParam.foreheadWidthShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.foreheadWidthShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ForeheadLengthen")) {
                                dataFlawlessFaceParam.foreheadLengthen_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.foreheadLengthen_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("JawLengthShape")) {
                                dataFlawlessFaceParam.jawLengthShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.jawLengthShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("ChinLengthShape")) {
                                dataFlawlessFaceParam.chinLengthShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.chinLengthShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("HairDecoration")) {
                                if (dataHairDecorationParam == null) {
                                    dataHairDecorationParam = new DataHairDecorationParam();
                                }
                                // HairDecoration stores Enable, Intensity and Template on its own
                                // param, which enters the map under DPParamType_HairDecoration
                                // once the section appears.
                                dataHairDecorationParam.hEnable = boolObjectKey("Enable", next, jSONObject);
                                dataHairDecorationParam.hIntensity = numberObjectKey("Intensity", next, jSONObject);
                                dataHairDecorationParam.hTemplate = stringObjectKey(jSONObject, next, "Template");
                            } else if (next.equals("EyeWhite")) {
                                dataFlawlessFaceParam.eyeWhite_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyeWhite_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("Bronzer")) {
                                // Bronzer follows the contour scheme. Nothing happens unless it is
                                // enabled. Then each Visual element with a non-empty Template
                                // becomes an item placed by Area.
                                boolean enabled = boolObjectKey("Enable", next, jSONObject);
                                if (enabled) {
                                    if (dataBronzerParam == null) {
                                        dataBronzerParam = new DataBronzerParam();
                                    }
                                    dataBronzerParam.ACP_Enable = enabled;
                                    int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                                    for (int i = 0; i < visualCount; i++) {
                                        int area = numberInJsonArray(jSONObject, next, "Visual", i, "Area");
                                        String template = stringInJsonArray(jSONObject, next, "Visual", i, "Template");
                                        if (template != null && template.length() > 0) {
                                            DataContourParam.ContourItemParam contourItemParam = new DataContourParam.ContourItemParam();
                                            contourItemParam.m_template = template;
                                            contourItemParam.m_color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                                            contourItemParam.m_intensity = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                                            // Only areas 1 to 4 are used, and all go to the shadow
                                            // slots. An Area of 5, which the contour sections
                                            // accept, is dropped here, as is 0 from a missing
                                            // Area.
                                            if (area == 1) {
                                                dataBronzerParam.shadowForeheadParam = contourItemParam;
                                            } else if (area == 2) {
                                                dataBronzerParam.shadowCheekParam = contourItemParam;
                                            } else if (area == 3) {
                                                dataBronzerParam.shadowNoseParam = contourItemParam;
                                            } else if (area == 4) {
                                                dataBronzerParam.shadowChinParam = contourItemParam;
                                            }
                                        }
                                    }
                                }
                            } else if (next.equals("Reflection")) {
                                dataFlawlessFaceParam.reflection_Enable = boolObjectKey("Enable", next, jSONObject);
                                // Intensity comes from Visual[0] and Template from the section,
                                // both only when Reflection is enabled.
                                if (dataFlawlessFaceParam.reflection_Enable) {
                                    dataFlawlessFaceParam.reflection_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                                    dataFlawlessFaceParam.reflection_Template = stringObjectKey(jSONObject, next, "Template");
                                }
                            } else if (next.equals("EyebrowEnhance")) {
                                dataFlawlessFaceParam.eyebrowEnhance_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.eyebrowEnhance_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LeftCheekSlender")) {
                                dataFlawlessFaceParam.leftCheekSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.leftCheekSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("RightCheekSlender")) {
                                dataFlawlessFaceParam.rightCheekSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.rightCheekSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LeftChinSlender")) {
                                dataFlawlessFaceParam.leftChinSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.leftChinSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("RightChinSlender")) {
                                dataFlawlessFaceParam.rightChinSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.rightChinSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("UpperLipsSlender")) {
                                dataFlawlessFaceParam.upperLipsSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.upperLipsSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LowerLipsSlender")) {
                                dataFlawlessFaceParam.lowerLipsSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.lowerLipsSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LeftShrinkSlender")) {
                                dataFlawlessFaceParam.leftShrinkSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.leftShrinkSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("RightShrinkSlender")) {
                                dataFlawlessFaceParam.rightShrinkSlender_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.rightShrinkSlender_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("LipstickPeak")) {
                                dataFlawlessFaceParam.lipstickPeak_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.lipstickPeak_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("DeBlackSpot")) {
                                dataFlawlessFaceParam.deBlackSpot_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.deBlackSpot_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("SkinColorEven")) {
                                dataFlawlessFaceParam.skinColorEven_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.skinColorEven_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("WeakenReddish")) {
                                dataFlawlessFaceParam.weakenReddish_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.weakenReddish_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("WrinkleReduction")) {
                                dataFlawlessFaceParam.wrinkleReduction_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.wrinkleReduction_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("IMGBeautyspot")) {
                                // Created with the factory and its own type, this is a third
                                // DataFPaintParam, separate from FPaint and IMGFreckle.
                                if (dataImgBeautySpotParam == null) {
                                    dataImgBeautySpotParam = DataFPaintParam.createParamWith(DataStyleParser.DPParamType.DPParamType_IMGBeautyspot);
                                }
                                dataImgBeautySpotParam.fPaint_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataImgBeautySpotParam.fPaint_Intensity = numberObjectKey("Intensity", next, jSONObject);
                                dataImgBeautySpotParam.fPaint_Template = stringObjectKey(jSONObject, next, "Template");
                            } else if (next.equals("HeadShrinkShape")) {
                                dataFlawlessFaceParam.headShrinkShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.headShrinkShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("Beard")) {
                                // The Beard param exists as soon as the section does. Color,
                                // intensity and template are filled only when enabled, with the
                                // color going to mColor.
                                dataBeardParam = dataBeardParam == null ? DataBeardParam.createParamWith(DataStyleParser.DPParamType.DPParamType_Beard) : dataBeardParam;
                                dataBeardParam.fPaint_Enable = boolObjectKey("Enable", next, jSONObject);
                                if (dataBeardParam.fPaint_Enable) {
                                    dataBeardParam.mColor = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", 0, "Color"));
                                    dataBeardParam.fPaint_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                                    dataBeardParam.fPaint_Template = stringObjectKey(jSONObject, next, "Template");
                                }
                            } else if (next.equals("LipBeauty")) {
                                dataFlawlessFaceParam.lipbeauty_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.lipbeauty_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("HeadShrinkShape")) {
                                dataFlawlessFaceParam.headShrinkShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.headShrinkShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("Glasses")) {
                                if (dataGlassesParam == null) {
                                    // Glasses fill the same hEnable, hIntensity and hTemplate
                                    // fields as HairDecoration, but on their own DataGlassesParam
                                    // put under DPParamType_Glasses.
                                    dataGlassesParam = new DataGlassesParam();
                                }
                                dataGlassesParam.hEnable = boolObjectKey("Enable", next, jSONObject);
                                dataGlassesParam.hIntensity = numberObjectKey("Intensity", next, jSONObject);
                                dataGlassesParam.hTemplate = stringObjectKey(jSONObject, next, "Template");
                            } else if (next.equals("HairlineUpwardShape")) {
                                dataFlawlessFaceParam.hairlineUpwardShape_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.hairlineUpwardShape_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("AppleZone")) {
                                dataFlawlessFaceParam.applezone_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.applezone_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("AppleZoneChubby")) {
                                dataFlawlessFaceParam.applezoneChubby_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.applezoneChubby_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            } else if (next.equals("HairlineShrinkShape")) {
                                dataFlawlessFaceParam.hairlineShrink_Enable = boolObjectKey("Enable", next, jSONObject);
                                dataFlawlessFaceParam.hairlineShrink_Intensity = numberObjectKey("Intensity", next, jSONObject);
                            }
                        } else {
                            // isContourLight picks the light or shadow slots on the shared contour param.
                            boolean isContourLight = next.equals("ContourLight");
                            // A disabled ContourLight or ContourShadow creates nothing. The
                            // contour param therefore reaches the map only if at least one of the
                            // two is enabled, and then ACP_Enable is true.
                            boolean enabled = boolObjectKey("Enable", next, jSONObject);
                            if (enabled) {
                                if (dataContourParam == null) {
                                    dataContourParam = new DataContourParam();
                                }
                                dataContourParam.ACP_Enable = enabled;
                                // Each Visual element with a non-empty Template becomes an item
                                // placed by Area. Elements without a Template are skipped and
                                // leave their slot as is.
                                int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                                for (int i = 0; i < visualCount; i++) {
                                    int area = numberInJsonArray(jSONObject, next, "Visual", i, "Area");
                                    String template = stringInJsonArray(jSONObject, next, "Visual", i, "Template");
                                    if (template != null && template.length() > 0) {
                                        DataContourParam.ContourItemParam contourItemParam = new DataContourParam.ContourItemParam();
                                        contourItemParam.m_template = template;
                                        contourItemParam.m_color = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                                        contourItemParam.m_intensity = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                                        // Area maps 1 to Forehead, 2 Cheek, 3 Nose, 4 Chin and 5
                                        // Eye, each in the light or shadow set. Other values,
                                        // including 0 from a missing Area, drop the item. For
                                        // example, ContourShadow with Visual
                                        // [{"Area":5,"Template":"t"}] sets only shadowEyeParam.
                                        if (area == 1) {
                                            if (isContourLight) {
                                                dataContourParam.lightForeheadParam = contourItemParam;
                                            } else {
                                                dataContourParam.shadowForeheadParam = contourItemParam;
                                            }
                                        } else if (area == 2) {
                                            if (isContourLight) {
                                                dataContourParam.lightCheekParam = contourItemParam;
                                            } else {
                                                dataContourParam.shadowCheekParam = contourItemParam;
                                            }
                                        } else if (area == 3) {
                                            if (isContourLight) {
                                                dataContourParam.lightNoseParam = contourItemParam;
                                            } else {
                                                dataContourParam.shadowNoseParam = contourItemParam;
                                            }
                                        } else if (area == 4) {
                                            if (isContourLight) {
                                                dataContourParam.lightChinParam = contourItemParam;
                                            } else {
                                                dataContourParam.shadowChinParam = contourItemParam;
                                            }
                                        } else if (area == 5) {
                                            if (isContourLight) {
                                                dataContourParam.lightEyeParam = contourItemParam;
                                            } else {
                                                dataContourParam.shadowEyeParam = contourItemParam;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Glitter and GlitterUpper share the glitter fields. m_bExistGlitterUpper
                        // is set once an enabled GlitterUpper is taken and blocks any later
                        // Glitter. With the flag starting clear, an enabled GlitterUpper wins in
                        // either key order.
                        boolean isGlitterUpper = next.equals("GlitterUpper");
                        boolean enabled = boolObjectKey("Enable", next, jSONObject);
                        // A disabled Glitter or GlitterUpper writes nothing, not even
                        // glitter_Enable false.
                        if (enabled && !dataFlawlessFaceParam.m_bExistGlitterUpper) {
                            dataFlawlessFaceParam.glitter_Enable = enabled;
                            if (isGlitterUpper) {
                                dataFlawlessFaceParam.m_bExistGlitterUpper = true;
                            }
                            String glitterTemplate = stringObjectKey(jSONObject, next, "Template");
                            if (glitterTemplate == null || glitterTemplate.length() <= 0) {
                                // Only GlitterUpper clears the fields first. Values left by an
                                // earlier plain Glitter therefore do not survive when GlitterUpper
                                // has neither Template nor Intensity; both fields end up null.
                                if (isGlitterUpper) {
                                    dataFlawlessFaceParam.glitter_Intensity = null;
                                    dataFlawlessFaceParam.glitter_Template = null;
                                }
                                JSONObject glitterSection = (JSONObject) jSONObject.opt(next);
                                // A bare Intensity key selects the fixed "glitter_01.ini"
                                // template, as it does for GlitterLower.
                                if (glitterSection != null && glitterSection.opt("Intensity") != null) {
                                    dataFlawlessFaceParam.glitter_Intensity = glitterSection.optInt("Intensity", 0);
                                    dataFlawlessFaceParam.glitter_Template = "glitter_01.ini";
                                }
                            } else {
                                dataFlawlessFaceParam.glitter_Template = glitterTemplate;
                                // With a Template, the intensity comes from Visual[0] and is 0
                                // when Visual is missing.
                                dataFlawlessFaceParam.glitter_Intensity = numberInJsonArray(jSONObject, next, "Visual", 0, "Intensity");
                            }
                        }
                    }
                } else {
                    // Shadow and ShadowUpper share the eyeshadow fields. A disabled entry writes
                    // nothing. An enabled one is taken unless an enabled ShadowUpper was already
                    // taken, which m_bExistShadowUpper records. With the flag starting clear, an
                    // enabled ShadowUpper wins whether it comes before or after Shadow.
                    boolean enabled = boolObjectKey("Enable", next, jSONObject);
                    if (enabled && !dataFlawlessFaceParam.m_bExistShadowUpper) {
                        dataFlawlessFaceParam.eyeshadow_Enable = enabled;
                        dataFlawlessFaceParam.eyeshadow_Template = stringObjectKey(jSONObject, next, "Template");
                        // As for Blush, the Visual length sizes both arrays and sets
                        // eyeshadow_ColorNum. The new arrays replace any from an earlier Shadow
                        // entirely rather than merging with them.
                        int visualCount = sizeOfArrayObjectKey(jSONObject, next, "Visual");
                        dataFlawlessFaceParam.eyeshadow_ColorNum = visualCount;
                        dataFlawlessFaceParam.eyeshadow_Color = new int[visualCount];
                        dataFlawlessFaceParam.eyeshadow_Intensity = new int[visualCount];
                        for (int i = 0; i < visualCount; i++) {
                            dataFlawlessFaceParam.eyeshadow_Color[i] = colorNumberWithServerString(stringInJsonArray(jSONObject, next, "Visual", i, "Color"));
                            dataFlawlessFaceParam.eyeshadow_Intensity[i] = numberInJsonArray(jSONObject, next, "Visual", i, "Intensity");
                        }
                        // The flag is set only after ShadowUpper's values are stored, and plain
                        // Shadow never sets it. A Shadow that comes first can therefore still be
                        // overwritten.
                        if (next.equals("ShadowUpper")) {
                            dataFlawlessFaceParam.m_bExistShadowUpper = true;
                        }
                    }
                }
            }
        }
        // The flawless-face param goes in without a condition. The puts below add each other type
        // only if a section created it, under the key for that type.
        hashMap.put(DataStyleParser.DPParamType.DPParamType_FlawlessFace, dataFlawlessFaceParam);
        if (dataFPaintParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_FPaint, dataFPaintParam);
        }
        if (dataImgFreckleParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_ImgFreckle, dataImgFreckleParam);
        }
        if (dataImgBeautySpotParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_IMGBeautyspot, dataImgBeautySpotParam);
        }
        if (dataBeardParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Beard, dataBeardParam);
        }
        if (dataHairParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Hair, dataHairParam);
        }
        if (dataFaceShapeParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_FaceShape, dataFaceShapeParam);
        }
        if (dataFreckleParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Freckle, dataFreckleParam);
        }
        if (dataDimpleParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Dimple, dataDimpleParam);
        }
        if (dataBeautySpotParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Beautyspot, dataBeautySpotParam);
        }
        if (dataContourParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Contour, dataContourParam);
        }
        if (dataEyecolorConcealerParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_EyecolorConcealer, dataEyecolorConcealerParam);
        }
        if (data2dStickerParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_2dSticker, data2dStickerParam);
        }
        if (dataTextureStickParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_TextureStick, dataTextureStickParam);
        }
        if (dataEarringParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Earring, dataEarringParam);
        }
        if (dataHairDecorationParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_HairDecoration, dataHairDecorationParam);
        }
        if (dataGlassesParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Glasses, dataGlassesParam);
        }
        if (dataBronzerParam != null) {
            hashMap.put(DataStyleParser.DPParamType.DPParamType_Bronzer, dataBronzerParam);
        }
        // The caller receives a new mutable HashMap. Its entry order follows HashMap, not the
        // order of the puts or of the JSON.
        return hashMap;
    }

    /**
     * Replaces the first occurrence of target with replacement and drops everything before it. Callers pass
     * only prefixes already matched with startsWith, so indexOf is 0 and the prefix is stripped.
     * For example, ("brand_001_x.ini", "brand_001_", "") gives "x.ini". If target is absent, text is
     * returned unchanged.
     */
    private static String replaceSubstring(String text, String target, String replacement) {
        int indexOf = text.indexOf(target);
        // With the target in the middle, ("ab_brand_x", "brand_", "") gives "x": the match is at
        // 3, substring starts at 3 + 6 = 9, and the "ab_" before the match is dropped too.
        return indexOf != -1 ? replacement + text.substring(indexOf + target.length()) : text;
    }

    /**
     * Returns the length of root[section][arrayKey] as an array, or 0 when the section or array is missing
     * or arrayKey is not an array. Loops driven by it then run zero times, and arrays sized from it
     * are empty, never null.
     */
    private static int sizeOfArrayObjectKey(JSONObject root, String section, String arrayKey) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        if (sectionObject != null) {
            JSONArray optJSONArray = sectionObject.optJSONArray(arrayKey);
            if (optJSONArray != null) {
                return optJSONArray.length();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Reads root[section][arrayKey][index][key] as a string, or null when any level is missing or index is past
     * the end. As in numberInJsonArray, the section and element must be JSON objects when present.
     */
    private static String stringInJsonArray(JSONObject root, String section, String arrayKey, int index, String key) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        if (sectionObject == null) {
            return null;
        }
        JSONArray optJSONArray = sectionObject.optJSONArray(arrayKey);
        if (optJSONArray != null) {
            JSONObject element = (JSONObject) optJSONArray.opt(index);
            // optString with a null fallback returns null for a missing key and the text form of
            // any other value. A numeric Color or Template therefore arrives as its digits; for
            // example, 12 becomes "12".
            return element != null ? element.optString(key, null) : null;
        }
        return null;
    }

    /**
     * Reads root[section][key] as a string, or null when the section or key is missing. The argument
     * order is root, section, key, unlike boolObjectKey and numberObjectKey.
     */
    private static String stringObjectKey(JSONObject root, String section, String key) {
        JSONObject sectionObject = (JSONObject) root.opt(section);
        if (sectionObject != null) {
            // The same rule holds as in stringInJsonArray: a number stored under key comes back as
            // its text, and a missing key gives null, which several callers test for before use.
            return sectionObject.optString(key, null);
        }
        return null;
    }

}
