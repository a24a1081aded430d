/*
 * Supplies the adjustable face-shape parameters for five shape groups (face, eye, nose, lip and
 * eyebrow), each as a list of MakeupItem built by MakeupItemFactory, plus a localized title per
 * group. getParamsForKey and getTitleForKey dispatch on the same five ui_shape_ keys and return
 * null for a null, empty or unknown key. Each group's list is built on first request and kept in a
 * static map. Every later request, through any instance, returns that same list object.
 */
package app.makeup4;

import app.template.MakeupItem;
import app.template.MakeupItemFactory;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.jalsario.video.R;

public class ShapeParamProvider {
    private static ShapeParamProvider instance;
    /**
     * Keyed by the same ui_shape_ strings that getParamsForKey switches on; a group's entry is
     * written once, after its list is fully built, and never removed.
     */
    private static final Map<String, List<MakeupItem>> cache = new HashMap<>();

    /**
     * The instance holds no state of its own, since all caching lives in the static map; the
     * singleton only gives callers one shared access point.
     */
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
     * Six eyebrow items, in the order they are added; every item here passes true and then false
     * as the last two factory arguments.
     */
    public List<MakeupItem> getEyebrowParams() {
        // A stored list is never null, so a hit returns the cached list. Callers share that list,
        // so changing it changes what every later caller gets.
        if (null != cache.get("ui_shape_eyebrow")) {
            return cache.get("ui_shape_eyebrow");
        }
        List<MakeupItem> items = new ArrayList<>();
        items.add(MakeupItemFactory.createItem("EyebrowThickness", R.string.makeup_shape_item_eyebrow_thickness, R.drawable.ic_shape_eyebrow_thickness_n, R.drawable.ic_shape_eyebrow_thickness_s, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowLift", R.string.makeup_shape_item_eyebrow_lift, R.drawable.ic_shape_eyebrow_lift_n, R.drawable.ic_shape_eyebrow_lift_s, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowLength", R.string.makeup_shape_item_eyebrow_length, R.drawable.ic_shape_eyebrow_length_n, R.drawable.ic_shape_eyebrow_length_s, true, false));
        // Tilt reuses the generic makeup_shape_item_tilt label and ic_shape_tilt icons; EyeTilt in
        // getEyeParams shares the label but has its own eye-tilt icons.
        items.add(MakeupItemFactory.createItem("EyebrowTilt", R.string.makeup_shape_item_tilt, R.drawable.ic_shape_tilt_n, R.drawable.ic_shape_tilt_s, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowArch", R.string.makeup_shape_item_eyebrow_arch, R.drawable.ic_shape_eyebrow_arch_n, R.drawable.ic_shape_eyebrow_arch_s, true, false));
        items.add(MakeupItemFactory.createItem("EyebrowRaise", R.string.makeup_shape_item_eyebrow_raise, R.drawable.ic_shape_eyebrow_raise_n, R.drawable.ic_shape_eyebrow_raise_s, true, false));
        cache.put("ui_shape_eyebrow", items);

        return items;
    }

    /**
     * Five eye items; Enlarge is the only one passing false as the fifth factory argument, and all
     * pass false as the sixth.
     */
    public List<MakeupItem> getEyeParams() {
        if (null != cache.get("ui_shape_eye")) {
            return cache.get("ui_shape_eye");
        }
        List<MakeupItem> items = new ArrayList<>();
        items.add(MakeupItemFactory.createItem("Enlarge", R.string.makeup_shape_item_enlarge, R.drawable.ic_shape_enlarge_n, R.drawable.ic_shape_enlarge_s, false, false));
        items.add(MakeupItemFactory.createItem("EyeWidth", R.string.makeup_shape_item_eye_width, R.drawable.ic_shape_eye_width_n, R.drawable.ic_shape_eye_width_s, true, false));
        items.add(MakeupItemFactory.createItem("EyeHeight", R.string.makeup_shape_item_eye_height, R.drawable.ic_shape_eye_height_n, R.drawable.ic_shape_eye_height_s, true, false));
        items.add(MakeupItemFactory.createItem("EyeDistance", R.string.makeup_shape_item_eye_distance, R.drawable.ic_shape_eye_distance_n, R.drawable.ic_shape_eye_distance_s, true, false));
        items.add(MakeupItemFactory.createItem("EyeTilt", R.string.makeup_shape_item_tilt, R.drawable.ic_shape_eye_tilt_n, R.drawable.ic_shape_eye_tilt_s, true, false));

        cache.put("ui_shape_eye", items);

        return items;
    }

    /**
     * Eleven face items, the largest group; Slim and CheekUp pass false as the fifth argument, the
     * other nine pass true, and all pass false as the sixth.
     */
    public List<MakeupItem> getFaceParams() {
        if (null != cache.get("ui_shape_face")) {
            return cache.get("ui_shape_face");
        }
        List<MakeupItem> cTabs = new ArrayList<>();
        cTabs.add(MakeupItemFactory.createItem("HeadResize", R.string.makeup_shape_item_head_resize, R.drawable.ic_shape_head_resize_n, R.drawable.ic_shape_head_resize_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("FaceShrink", R.string.makeup_shape_item_face_shrink, R.drawable.ic_shape_face_shrink_n, R.drawable.ic_shape_face_shrink_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("FaceWidth", R.string.makeup_shape_item_face_width, R.drawable.ic_shape_face_width_n, R.drawable.ic_shape_face_width_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("JawWidth", R.string.makeup_shape_item_jaw_width, R.drawable.ic_shape_jaw_width_n, R.drawable.ic_shape_jaw_width_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("JawLength", R.string.makeup_shape_item_jaw_length, R.drawable.ic_shape_jaw_length_n, R.drawable.ic_shape_jaw_length_s, true, false));
        // Ids are passed exactly as written, including this lowercase chin, so anything matched
        // against them must use the same case.
        cTabs.add(MakeupItemFactory.createItem("chin", R.string.makeup_shape_item_chin, R.drawable.ic_shape_chin_n, R.drawable.ic_shape_chin_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("ForeheadWidth", R.string.makeup_shape_item_forehead_width, R.drawable.ic_shape_forehead_width_n, R.drawable.ic_shape_forehead_width_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("ForeheadHeight", R.string.makeup_shape_item_forehead_height, R.drawable.ic_shape_forehead_height_n, R.drawable.ic_shape_forehead_height_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("CheekPlumper", R.string.makeup_shape_item_cheek_plumper, R.drawable.ic_shape_cheek_plumper_n, R.drawable.ic_shape_cheek_plumper_s, true, false));
        cTabs.add(MakeupItemFactory.createItem("Slim", R.string.makeup_shape_item_slim, R.drawable.ic_shape_slim_n, R.drawable.ic_shape_slim_s, false, false));
        cTabs.add(MakeupItemFactory.createItem("CheekUp", R.string.makeup_shape_item_cheek_up, R.drawable.ic_shape_cheek_up_n, R.drawable.ic_shape_cheek_up_s, false, false));

        cache.put("ui_shape_face", cTabs);

        return cTabs;
    }

    /**
     * Four lip items; LipPlump and Smile pass false as the fifth argument, while LipSize and the
     * lowercase cupid_bow pass true.
     */
    public List<MakeupItem> getLipParams() {
        if (null != cache.get("ui_shape_lip")) {
            return cache.get("ui_shape_lip");
        }
        List<MakeupItem> models = new ArrayList<>();
        models.add(MakeupItemFactory.createItem("LipPlump", R.string.makeup_shape_item_lip_plump, R.drawable.ic_shape_lip_plump_n, R.drawable.ic_shape_lip_plump_s, false, false));
        models.add(MakeupItemFactory.createItem("Smile", R.string.makeup_shape_item_smile, R.drawable.ic_shape_smile_n, R.drawable.ic_shape_smile_s, false, false));
        models.add(MakeupItemFactory.createItem("LipSize", R.string.makeup_shape_item_lip_size, R.drawable.ic_shape_lip_size_n, R.drawable.ic_shape_lip_size_s, true, false));
        models.add(MakeupItemFactory.createItem("cupid_bow", R.string.makeup_shape_item_cupid_bow, R.drawable.ic_shape_cupid_bow_n, R.drawable.ic_shape_cupid_bow_s, true, false));

        cache.put("ui_shape_lip", models);

        return models;
    }

    /**
     * Seven nose items; only the plain Nose item passes false as the fifth argument.
     */
    public List<MakeupItem> getNoseParams() {
        if (null != cache.get("ui_shape_nose")) {
            return cache.get("ui_shape_nose");
        }
        List<MakeupItem> items = new ArrayList<>();
        items.add(MakeupItemFactory.createItem("Nose", R.string.makeup_shape_item_nose, R.drawable.ic_shape_nose_n, R.drawable.ic_shape_nose_s, false, false));
        items.add(MakeupItemFactory.createItem("NoseSize", R.string.makeup_shape_item_nose_size, R.drawable.ic_shape_nose_size_n, R.drawable.ic_shape_nose_size_s, true, false));
        items.add(MakeupItemFactory.createItem("NoseLift", R.string.makeup_shape_item_nose_lift, R.drawable.ic_shape_nose_lift_n, R.drawable.ic_shape_nose_lift_s, true, false));
        items.add(MakeupItemFactory.createItem("NoseBridge", R.string.makeup_shape_item_nose_bridge, R.drawable.ic_shape_nose_bridge_n, R.drawable.ic_shape_nose_bridge_s, true, false));
        items.add(MakeupItemFactory.createItem("NoseRidge", R.string.makeup_shape_item_nose_ridge, R.drawable.ic_shape_nose_ridge_n, R.drawable.ic_shape_nose_ridge_s, true, false));
        items.add(MakeupItemFactory.createItem("NoseNostril", R.string.makeup_shape_item_nose_nostril, R.drawable.ic_shape_nose_nostril_n, R.drawable.ic_shape_nose_nostril_s, true, false));
        items.add(MakeupItemFactory.createItem("NoseTip", R.string.makeup_shape_item_nose_tip, R.drawable.ic_shape_nose_tip_n, R.drawable.ic_shape_nose_tip_s, true, false));

        cache.put("ui_shape_nose", items);

        return items;
    }

    /**
     * Each branch goes through a caching getter, so repeated calls with one key return the same
     * list. For example, "ui_shape_lip" gives the four-item lip list, while "ui_shape_neck" gives
     * null.
     */
    public List<MakeupItem> getParamsForKey(String key) {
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
     * Titles are not cached: each call resolves the string through the given context, so it
     * follows that context's resources. The keys match getParamsForKey exactly, so a key that
     * yields a list also yields a title.
     */
    public String getTitleForKey(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        switch (key) {
            case "ui_shape_face":
                return context.getString(R.string.makeup_shape_face);
            case "ui_shape_eye":
                return context.getString(R.string.makeup_shape_eye);
            case "ui_shape_nose":
                return context.getString(R.string.makeup_shape_nose);
            case "ui_shape_lip":
                return context.getString(R.string.makeup_shape_lip);
            case "ui_shape_eyebrow":
                return context.getString(R.string.makeup_shape_eyebrow);
            default:
                return null;
        }
    }
}
