/*
 * Maps feature codes between three forms: first-level category codes, second-level tags used as UI
 * keys, and second-level numeric ids, each with a readable name. categoryCodes groups per-category
 * maps from tag to id, and featureNames turns an id into a name. nameForKey walks the groups to
 * turn a tag into an id and then a name; resolveCodes goes the other way, from an id or
 * first-level code to its category and tag. Some entries exist only when SegmentEngine reports
 * Vulkan support, which is checked once when the class loads.
 */
package com.jalsario.video.feature.route;

import android.text.TextUtils;

import com.jalsario.video.R;
import com.jalsario.video.app.VideoApplication;

import segment.SegmentEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description 功能码
 */
public class FeatureCodes {

    /**
     * Display names for first-level codes, read from resources through the application instance
     * during class initialisation, so the application must exist before this class is first used.
     */
    static Map<String, String> codeNames = new LinkedHashMap<String, String>() {{
        put("000", VideoApplication.getInstance().getString(R.string.Pacific74_Vip_Title));      // vip
        put("012", VideoApplication.getInstance().getString(R.string.beautify_mode));            // 美颜
        put("001", VideoApplication.getInstance().getString(R.string.tab_makeup));               // 美妆
        put("002", VideoApplication.getInstance().getString(R.string.tab_whitening));            // 美牙
        put("003", VideoApplication.getInstance().getString(R.string.tab_Eyes));                 // 美眼
        put("004", VideoApplication.getInstance().getString(R.string.tab_hairstyle));            // 发型
        put("-001", VideoApplication.getInstance().getString(R.string.BeautyFace));         // 脸型
        put("009", VideoApplication.getInstance().getString(R.string.tab_Paint));                // Paint
        put("008", VideoApplication.getInstance().getString(R.string.camera_photo_beauty));      // 拍照美化
        put("015", VideoApplication.getInstance().getString(R.string.tab_overlay));              // 修饰
        put("017", VideoApplication.getInstance().getString(R.string.K_SmartFilters));            // smart filter
    }};

    private static final Map<String, String> enhanceCodes = new LinkedHashMap<String, String>() {{
        put("enhance_eyebrow_tint",    "1201");      // 染眉
        put("enhance_concealer",       "1202");      // 遮瑕
        put("enhance_beautify",        "1203");      // 特效美颜
        put("enhance_enhance",         "1204");      // 轮廓加强
        put("enhance_glow",            "1205");      // 特效修饰
    }};

    /**
     * Ids do not follow insertion order here: Dimples is 1011 and Beauty_mole 1010, matching
     * featureNames where 1010 is beauty_mole and 1011 dimples.
     */
    private static final Map<String, String> makeupCodes = new LinkedHashMap<String, String>() {{
        put("Whiten", "101");          // 美白
        put("Soft", "102");            // 柔肤
        put("ui_foundation", "103");   // 粉底
        put("Blush", "104");           // 腮红
        put("Bronzer", "105");         // 修容
        put("highlight", "106");       // 高光
        put("countour", "107");        // 轮廓
        put("Expressions", "108");     // 表情
        put("Freckles", "109");        // 雀斑
        put("Dimples", "1011");        // 酒窝
        put("Beauty_mole", "1010");    // 黑痣
    }};

    private static final Map<String, String> teethCodes = new LinkedHashMap<String, String>() {{
        put("Teeth", "201");           // 美牙
        put("ui_lipstick", "202");     // 唇彩
        put("Lipliner", "203");        // 唇线
        put("Tattoo", "204");          // 纹身
        put("TeethSparkle", "205");     // 钻牙
    }};

    private static final Map<String, String> eyeCodes = new LinkedHashMap<String, String>() {{
        put("Shadow", "301");           // 眼影
        put("UIEyeConcealer", "302");   // 眼袋
        put("Lashes", "303");           // 睫毛
        put("Liners", "304");           // 眼线
        put("Glitter", "305");          // 闪粉
        put("EyeReflection", "308");    // 眼睛反光
        put("ui_eye_brighten", "309");  // 眼睛明亮
        put("Eyebrow", "306");          // 眉毛
        put("Color", "307");            // 美瞳
    }};

    private static final Map<String, String> shapeCodes = new LinkedHashMap<String, String>() {{
        put("ui_shape_face", "501");   // 脸型
        put("ui_shape_eye", "502");   // 眼睛
        put("ui_shape_eyebrow", "503");   // 眉毛
        put("ui_shape_lip", "504");   // 唇型
        put("ui_shape_nose", "505");   // 鼻子
    }};

    private static final Map<String, String> hairCodes = new LinkedHashMap<String, String>() {{
        put("RealHair", "401");           // 发色
        put("hair_bump", "402");           // 发型纹理
    }};

    private static final Map<String, String> paint3dCodes = new LinkedHashMap<String, String>() {{
        put("FPaint3D", "901");    // 3D Paint
    }};

    private static final Map<String, String> adjustCodes = new LinkedHashMap<String, String>() {{
        put("AdjustGroup", "1401");    // 调整组
        put("ui_filter", "1001");      // 滤镜
    }};

    /**
     * Text uses "1501" as both tag and id. The last two entries exist only with Vulkan support;
     * without them nameForKey("ReplaceBackground") returns "" and resolveCodes("1503") returns two
     * empty strings, even though featureNames still names 1503 and 1505.
     */
    private static final Map<String, String> overlayCodes = new LinkedHashMap<String, String>() {{
        put("overlay", "1502");     // 纹理
        put("animation", "601");
        put("frame", "701");
        put("stickers", "1301");
        put("1501", "1501");        // 文字
        put("layout", "1101");      // 拼接
        if (SegmentEngine.getInstance().isVulkanSupported()) {
            put("quavivik", "1505");
            put("ReplaceBackground", "1503");
        }
    }};

    /**
     * Not part of categoryCodes, so nameForKey and resolveCodes never search these tags; their ids
     * still have names in featureNames.
     */
    private static final Map<String, String> adjustmentCodes = new LinkedHashMap<String, String>() {{
        put("AdjustBrightness", "8011");
        put("AdjustExposure", "801");
        put("AdjustContrast", "802");
        put("AdjustVibrance", "803");
        put("AdjustSaturation", "804");
        put("AdjustTemperature", "805");
        put("AdjustTint", "806");
        put("AdjustShadow", "807");
        put("AdjustHighlight", "808");
        put("AdjustSharpen", "809");
        put("AdjustFade", "8010");
    }};

    private static final Map<String, String> presetCodes = new LinkedHashMap<String, String>() {{
        put("preset", "1701");
    }};


    /**
     * Iteration follows this insertion order, which decides which group nameForKey and
     * resolveCodes match first. "017" is present only with Vulkan support, and first-level "014"
     * groups adjustCodes.
     */
    public static Map<String, Map<String, String>> categoryCodes = new LinkedHashMap<String, Map<String, String>>() {{
        put("012", enhanceCodes);       // 美颜
        put("001", makeupCodes);        // 美肤
        put("002", teethCodes);         // 美牙
        put("003", eyeCodes);           // 美眼
        put("005", shapeCodes);         // 五官
        put("004", hairCodes);          // 发型
        put("009", paint3dCodes);       // 三维paint
        put("014", adjustCodes);        // 质感
        put("015", overlayCodes);       // 修饰
        if (SegmentEngine.getInstance().isVulkanSupported()) {
            put("017", presetCodes);        // smart filters
        }
    }};

    /**
     * Keyed by second-level id. "highlight" is the name for both 106 and 808, so a name does not
     * map back to a single id.
     */
    private static final Map<String, String> featureNames = new LinkedHashMap<String, String>() {{
        put("101", "brighten_skin");
        put("102", "soften_skin");
        put("103", "foundation");
        put("104", "blush");
        put("105", "bronzer_pro");
        put("106", "highlight");
        put("107", "contour");
        put("108", "expressions");
        put("109", "freckles");
        put("1010", "beauty_mole");
        put("1011", "dimples");

        put("201", "whiten_teeth");
        put("202", "lipstick");
        put("203", "lipliner");
        put("204", "lip_art");
        put("205", "teeth_sparkle");

        put("301", "eye_shadow");
        put("302", "eye_concealer");
        put("303", "eyelashes");
        put("304", "eyeliner");
        put("305", "glitter");
        put("306", "eyebrow");
        put("307", "eye_color");
        put("308", "eye_reflection");
        put("309", "eye_brighten");

        put("401", "hair_color");
        put("402", "hair_bump");

        put("501", "face_shape");
        put("502", "eye_shape");
        put("503", "eyebrow_shape");
        put("504", "lip_shape");
        put("505", "nose_shape");

        put("601", "animation");

        put("701", "frames");

        put("801", "exposure");
        put("802", "contrast");
        put("803", "vibrancy");
        put("804", "saturation");
        put("805", "warmth");
        put("806", "tint");
        put("807", "shadow");
        put("808", "highlight");
        put("809", "sharpen");
        put("8010", "fade");
        put("8011", "brightness");

        put("901", "facepaint");

        put("1001", "filters");

        put("1401", "adjust");

        put("1502", "overlay");
        put("1301", "sticker");
        put("1501", "text");
        put("1101", "layout");
        put("1503", "background");
        put("1505", "ai_effects");

        put("1201", "eyebrow_tint");
        put("1202", "concealer");
        put("1203", "beautify");
        put("1204", "enhance");
        put("1205", "glow");

        put("1701", "preset");
    }};

    /**
     * 根据二级ID获取功能名
     * @param code 二级ID
     * @return 功能名
     */
    public static String nameForId(String code) {
        // A plain lookup: an unknown or null id gives null, whereas nameForKey returns "" on a
        // miss.
        return featureNames.get(code);
    }

    /**
     * 根据二级标签获取功能名
     * @param key 二级标签
     * @return 功能名
     */
    public static String nameForKey(String key) {
        // Empty or null keys return "" at once. Otherwise every group is scanned in order and the
        // first matching tag wins; for example "Blush" finds id "104" in makeupCodes and returns
        // "blush".
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        for (Map.Entry<String, Map<String, String>> entry : categoryCodes.entrySet()) {
            for (Map.Entry<String, String> item : entry.getValue().entrySet()) {
                if (key.equals(item.getKey())) {
                    return nameForId(item.getValue());
                }
            }
        }

        return "";
    }

    /**
     * 解析出一级码和二级标签
     * @param code 一级码或二级码
     * @return [0]-一级码  [1]-二级标签
     */
    public static String[] resolveCodes(String code) {
        // The result always has two slots, and any slot that finds no match stays "".
        String[] codes = new String[] {"", ""};
        if (TextUtils.isEmpty(code)) {
            return codes;
        }

        // VIP has no group in categoryCodes, so it is handled before the scan.
        if ("000".equals(code)) {       //vip
            codes[0] = "000";
            return codes;
        }

        // Each group is checked first for its own first-level code, which returns [code, ""], and
        // then for an id match. For example "304" returns ["003", "Liners"], and "1503" returns
        // ["015", "ReplaceBackground"] only with Vulkan support.
        for (Map.Entry<String, Map<String, String>> entry : categoryCodes.entrySet()) {
            String first = entry.getKey();

            if (first.equals(code)) {
                codes[0] = first;
                return codes;
            }

            for (Map.Entry<String, String> child : entry.getValue().entrySet()) {
                String second = child.getKey();
                if (code.equals(child.getValue())) {
                    codes[0] = first;
                    codes[1] = second;
                    return codes;
                }
            }
        }

        return codes;
    }
}
