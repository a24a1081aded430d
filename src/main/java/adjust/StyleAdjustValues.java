/*
 * Stores and reads adjustment values through a LayeredAdjustFilter found in the current edit
 * session's engine under effect id 11. It translates between the long keys the panel uses, such as
 * a group-scoped AdjustSharpen, and the short keys the filter uses, such as a group-scoped
 * sharpness. Setters create and add the filter when the engine has none, while getters return 0 or
 * null instead. Every engine access first checks that config, its edit session and the session's
 * engine are present, and otherwise does nothing. buildAdjustMap turns a style-set bean into a
 * long-key map of the kind setValues accepts.
 */
package adjust;

import app.adjust.AdjustStrings;
import app.adjust2.LayeredAdjustFilter;

import config.ActivityConfig;

import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.jalsario.video.feature.stylesets.bean.StyleSetsBean;

import java.util.HashMap;
import java.util.Map;

public class StyleAdjustValues extends AdjustValues {
    ActivityConfig config;
    ComponentActivity activity;

    /**
     * Starts as clearState, the same string AdjustPanel passes to updateSelection when clearing;
     * only setName changes it.
     */
    private String stateName = "clearState";

    public StyleAdjustValues(ComponentActivity activity, ActivityConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Only non-zero fields become entries, so a bean whose fields are all zero yields an empty
     * map. For example, group bg with brightness 20 and everything else 0 gives a single entry,
     * scopedKey(bg, AdjustBrightness) mapped to 20. The bean's sharpness, shadows and highlights
     * map to AdjustSharpen, AdjustShadow and AdjustHighlight.
     */
    public static HashMap<String, Integer> buildAdjustMap(String group, StyleSetsBean.AdjustItemBean bean) {
        HashMap<String, Integer> map = new HashMap<>();
        if (bean.getBrightness() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustBrightness"), bean.getBrightness());
        }
        if (bean.getContrast() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustContrast"), bean.getContrast());
        }
        if (bean.getFade() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustFade"), bean.getFade());
        }
        if (bean.getExposure() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustExposure"), bean.getExposure());
        }
        if (bean.getSharpness() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustSharpen"), bean.getSharpness());
        }
        if (bean.getTint() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustTint"), bean.getTint());
        }
        if (bean.getVibrance() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustVibrance"), bean.getVibrance());
        }
        if (bean.getShadows() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustShadow"), bean.getShadows());
        }
        if (bean.getTemperature() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustTemperature"), bean.getTemperature());
        }
        if (bean.getHighlights() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustHighlight"), bean.getHighlights());
        }
        if (bean.getSaturation() != 0) {
            map.put(AdjustStrings.scopedKey(group, "AdjustSaturation"), bean.getSaturation());
        }
        return map;
    }

    @Override
    public String getName() {
        return stateName;
    }

    @Override
    public int getValue(String key) {
        // A missing session, engine or filter yields this default of 0, the same value a real zero
        // setting returns.
        int value = 0;
        if (config != null && config.getEditSession() != null && config.getEditSession().engine != null) {
            // The cast assumes the effect under id 11 is a LayeredAdjustFilter, and the key is
            // converted to short form before the lookup.
            LayeredAdjustFilter filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            if (filter != null) {
                value = filter.getValue(toShortKey(key));
            }
        }
        return value;
    }

    @Override
    public Map<String, Integer> getValues() {
        // Stays null when there is no filter or the filter returns no map. Otherwise a new map is
        // built with each short key turned back into its long form, and a short name that
        // toAdjustKey does not know becomes an empty key.
        Map<String, Integer> resultMap = null;
        if (config != null && config.getEditSession() != null && config.getEditSession().engine != null) {
            LayeredAdjustFilter filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            if (filter != null) {
                Map<String, Integer> oldValues = filter.getValues();
                resultMap = oldValues != null ? new HashMap<>() : null;
                if (oldValues != null) {
                    for (Map.Entry<String, Integer> entry : oldValues.entrySet()) {
                        String mappedKey = toAdjustKey(entry.getKey());
                        resultMap.put(mappedKey, entry.getValue());
                    }
                }
            }
        }
        return resultMap;
    }

    public void reset() {

    }

    @Override
    public void setName(String name) {
        stateName = name;
    }

    /**
     * Creates the filter on demand: a new LayeredAdjustFilter is added to the engine as slot 11.
     */
    @Override
    public void setValue(String key, int value) {
        // With no session or engine, the value is dropped without error.
        if (config != null && config.getEditSession() != null && config.getEditSession().engine != null) {
            LayeredAdjustFilter filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            if (filter == null) {
                config.getEditSession().engine.addEffect(new LayeredAdjustFilter(activity));
                filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            }
            filter.setValue(toShortKey(key), value);
        }
    }

    @Override
    public void setValues(Map<String, Integer> values) {
        if (config != null && config.getEditSession() != null && config.getEditSession().engine != null) {
            LayeredAdjustFilter filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            if (filter == null) {
                config.getEditSession().engine.addEffect(new LayeredAdjustFilter(activity));
                filter = (LayeredAdjustFilter) config.getEditSession().engine.findEffect(11);
            }
            // A null input map is passed on as null. Otherwise each key is converted, so
            // scopedKey(bg, AdjustTint) mapped to 15 becomes scopedKey(bg, tint) mapped to 15.
            Map<String, Integer> resultMap = null;
            if (values != null) {
                resultMap = new HashMap<>();
                for (Map.Entry<String, Integer> entry : values.entrySet()) {
                    String mappedKey = toShortKey(entry.getKey());
                    resultMap.put(mappedKey, entry.getValue());
                }
            }
            filter.setValues(resultMap);
        }
    }

    /**
     * array[0] is passed back as the group, and array[1] must be one of the eleven short names.
     * The array needs at least two elements. Returns "" when splitKey gives null or the name
     * is unknown.
     */
    public String toAdjustKey(String path) {
        String[] array = AdjustStrings.splitKey(path);
        if (array == null) {
            return "";
        }
        String resultString = "";
        // Reverse of toShortKey's table; the pairs that do not just drop the Adjust prefix and
        // lower-case are sharpness, shadows and highlights.
        switch (array[1]) {
            case "brightness":
                resultString = "AdjustBrightness";
                break;
            case "contrast":
                resultString = "AdjustContrast";
                break;
            case "fade":
                resultString = "AdjustFade";
                break;
            case "exposure":
                resultString = "AdjustExposure";
                break;
            case "sharpness":
                resultString = "AdjustSharpen";
                break;
            case "tint":
                resultString = "AdjustTint";
                break;
            case "vibrance":
                resultString = "AdjustVibrance";
                break;
            case "shadows":
                resultString = "AdjustShadow";
                break;
            case "temperature":
                resultString = "AdjustTemperature";
                break;
            case "highlights":
                resultString = "AdjustHighlight";
                break;
            case "saturation":
                resultString = "AdjustSaturation";
                break;

        }
        // A known name is rejoined with the original group, so a round trip through toShortKey and
        // back keeps the style.
        if (!TextUtils.isEmpty(resultString)) {
            resultString = AdjustStrings.scopedKey(array[0], resultString);
        }
        return resultString;
    }

    /**
     * Turns a long key into the filter's short key, so scopedKey(portrait, AdjustSharpen) becomes
     * scopedKey(portrait, sharpness). Returns an empty string when splitKey gives null or the name
     * is not one of the eleven long names, and like toAdjustKey it needs splitKey to return at
     * least two parts.
     */
    public String toShortKey(String value) {
        String[] array = AdjustStrings.splitKey(value);
        if (array == null) {
            return "";
        }
        String resultString = "";
        switch (array[1]) {
            case "AdjustBrightness":
                resultString = "brightness";
                break;
            case "AdjustContrast":
                resultString = "contrast";
                break;
            case "AdjustFade":
                resultString = "fade";
                break;
            case "AdjustExposure":
                resultString = "exposure";
                break;
            case "AdjustSharpen":
                resultString = "sharpness";
                break;
            case "AdjustTint":
                resultString = "tint";
                break;
            case "AdjustVibrance":
                resultString = "vibrance";
                break;
            case "AdjustShadow":
                resultString = "shadows";
                break;
            case "AdjustTemperature":
                resultString = "temperature";
                break;
            case "AdjustHighlight":
                resultString = "highlights";
                break;
            case "AdjustSaturation":
                resultString = "saturation";
                break;

        }
        if (!TextUtils.isEmpty(resultString)) {
            resultString = AdjustStrings.scopedKey(array[0], resultString);
        }
        return resultString;
    }
}
