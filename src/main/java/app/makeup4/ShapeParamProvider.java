package app.makeup4;

import app.template.MakeupItem;
import app.template.MakeupItemFactory;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that builds the shape-slider item lists per ui_shape_* key. Each list is built once,
 * and later calls return the same list instance, so changes made to a returned list are seen by
 * every later caller.
 */
public class ShapeParamProvider {
    private static ShapeParamProvider instance;
    /**
     * Static, so the built lists outlive the instance and are keyed by the same strings
     * getParamsForKey accepts.
     */
    private static final Map<String, List<MakeupItem>> cache = new HashMap<>();

    public static ShapeParamProvider getInstance() {
        if (instance == null) {
            synchronized (ShapeParamProvider.class) {
                if (instance == null) {
                    instance = new ShapeParamProvider();
                }
            }
        }

        return instance;
    }

    /**
     * Each get*Params method checks the cache first and stores the list after building it. Item
     * order in the list is the order callers receive.
     */
    public List<MakeupItem> getEyebrowParams() {
        if (null != cache.get("ui_shape_eyebrow")) {
            return cache.get("ui_shape_eyebrow");
        }
        List<MakeupItem> items = new ArrayList<>();
        items.add(MakeupItemFactory.createItem("EyebrowThickness", 2131952491, 2131231375, 2131231376, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowLift", 2131952482, 2131231371, 2131231372, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowLength", 2131952202, 2131231369, 2131231370, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowTilt", 2131952492, 2131231377, 2131231378, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowArch", 2131952478, 2131231366, 2131231367, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowRaise", 2131952488, 2131231373, 2131231374, true, false));
        cache.put("ui_shape_eyebrow", items);

        return items;
    }

    public List<MakeupItem> getEyeParams() {
        if (null != cache.get("ui_shape_eye")) {
            return cache.get("ui_shape_eye");
        }
        List<MakeupItem> items = new ArrayList<>();
        // Enlarge passes false as the fifth argument, unlike the other eye items.
        items.add(MakeupItemFactory.createItem("Enlarge", 2131951959, 2131231359, 2131231360, false, false));
        items.add(MakeupItemFactory.createItem("EyeWidth", 2131952494, 2131231363, 2131231364, true, false));
        items.add(MakeupItemFactory.createItem("EyeHeight", 2131952169, 2131231361, 2131231362, true, false));
        items.add(MakeupItemFactory.createItem("EyeDistance", 2131951890, 2131231357, 2131231358, true, false));
        // EyeTilt uses the same title string id as EyebrowTilt.
        items.add(MakeupItemFactory.createItem("EyeTilt", 2131952492, 2131231379, 2131231380, true, false));

        cache.put("ui_shape_eye", items);

        return items;
    }

    public List<MakeupItem> getFaceParams() {
        if (null != cache.get("ui_shape_face")) {
            return cache.get("ui_shape_face");
        }
        List<MakeupItem> cTabs = new ArrayList<>();
        cTabs.add(MakeupItemFactory.createItem("HeadResize", 2131951920, 2131231401, 2131231402, true, false));
        cTabs.add(MakeupItemFactory.createItem("FaceShrink", 2131951923, 2131231399, 2131231400, true, false));
        cTabs.add(MakeupItemFactory.createItem("FaceWidth", 2131952084, 2131231385, 2131231386, true, false));
        cTabs.add(MakeupItemFactory.createItem("JawWidth", 2131952188, 2131231393, 2131231394, true, false));
        cTabs.add(MakeupItemFactory.createItem("JawLength", 2131952187, 2131231391, 2131231392, true, false));
        cTabs.add(MakeupItemFactory.createItem("chin", 2131952083, 2131231351, 2131231352, true, false));
        cTabs.add(MakeupItemFactory.createItem("ForeheadWidth", 2131952150, 2131231389, 2131231390, true, false));
        cTabs.add(MakeupItemFactory.createItem("ForeheadHeight", 2131952149, 2131231387, 2131231388, true, false));
        cTabs.add(MakeupItemFactory.createItem("CheekPlumper", 2131951807, 2131231382, 2131231383, true, false));
        // Slim and CheekUp pass false as the fifth argument, unlike the rest of the face items.
        cTabs.add(MakeupItemFactory.createItem("Slim", 2131952499, 2131231397, 2131231398, false, false));
        cTabs.add(MakeupItemFactory.createItem("CheekUp", 2131952212, 2131231395, 2131231396, false, false));

        cache.put("ui_shape_face", cTabs);

        return cTabs;
    }

    public List<MakeupItem> getLipParams() {
        if (null != cache.get("ui_shape_lip")) {
            return cache.get("ui_shape_lip");
        }
        List<MakeupItem> models = new ArrayList<>();
        // LipPlump and Smile pass false as the fifth argument, unlike LipSize and cupid_bow.
        models.add(MakeupItemFactory.createItem("LipPlump", 2131952215, 2131231407, 2131231408, false, false));
        models.add(MakeupItemFactory.createItem("Smile", 2131951885, 2131231405, 2131231406, false, false));
        models.add(MakeupItemFactory.createItem("LipSize", 2131952214, 2131231409, 2131231410, true, false));
        models.add(MakeupItemFactory.createItem("cupid_bow", 2131952213, 2131231353, 2131231354, true, false));

        cache.put("ui_shape_lip", models);

        return models;
    }

    public List<MakeupItem> getNoseParams() {
        if (null != cache.get("ui_shape_nose")) {
            return cache.get("ui_shape_nose");
        }
        List<MakeupItem> items = new ArrayList<>();
        items.add(MakeupItemFactory.createItem("Nose", 2131951958, 2131231415, 2131231416, false, false));
        items.add(MakeupItemFactory.createItem("NoseSize", 2131952490, 2131231423, 2131231424, true, false));
        items.add(MakeupItemFactory.createItem("NoseLift", 2131952486, 2131231417, 2131231418, true, false));
        items.add(MakeupItemFactory.createItem("NoseBridge", 2131952479, 2131231412, 2131231413, true, false));
        items.add(MakeupItemFactory.createItem("NoseRidge", 2131952489, 2131231421, 2131231422, true, false));
        items.add(MakeupItemFactory.createItem("NoseNostril", 2131952487, 2131231419, 2131231420, true, false));
        items.add(MakeupItemFactory.createItem("NoseTip", 2131952493, 2131231425, 2131231426, true, false));

        cache.put("ui_shape_nose", items);

        return items;
    }

    public List<MakeupItem> getParamsForKey(String key) {
        // Null, empty and unrecognised keys all return null.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        switch (key) {
            case "ui_shape_face":
                return getFaceParams();
            case "ui_shape_eye":
                return getEyeParams();
            case "ui_shape_nose":
                return getNoseParams();
            case "ui_shape_lip":
                return getLipParams();
            case "ui_shape_eyebrow":
                return getEyebrowParams();
            default:
                return null;
        }
    }

    /**
     * Uses the same five keys as getParamsForKey. A null, empty or unknown key returns null; the
     * context is only used to resolve strings.
     */
    public String getTitleForKey(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        switch (key) {
            case "ui_shape_face":
                return context.getString(2131952483);
            case "ui_shape_eye":
                return context.getString(2131952480);
            case "ui_shape_nose":
                return context.getString(2131952485);
            case "ui_shape_lip":
                return context.getString(2131952484);
            case "ui_shape_eyebrow":
                return context.getString(2131952481);
            default:
                return null;
        }
    }
}
