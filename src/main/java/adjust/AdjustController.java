/*
 * Bridges the adjust sliders' keys to an AdjustFilter held in the edit session's engine at effect
 * slot 4. Every getter and setter first goes through filter(), which finds that effect or adds
 * one. Keys are renamed with toShortKey on the way in and toAdjustKey on the way out, so callers
 * only ever see the "Adjust..." names. Without a config or edit session, reads give 0 or null and
 * writes do nothing. The state name is kept here, apart from the filter, and reset only returns it
 * to "clearState".
 */
package adjust;

import androidx.activity.ComponentActivity;

import app.adjust2.AdjustFilter;
import config.ActivityConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The adjust sliders on devices without the AI (Vulkan) path: reads and writes the global
 * {@link AdjustFilter} in the engine's effect slot 4. Twin of {@link StyleAdjustValues}.
 */
public class AdjustController extends AdjustValues {
    private static final int FILTER_SLOT = 4;

    ActivityConfig config;
    private final ComponentActivity activity;
    /**
     * Name of the selected adjust state: it starts as "clearState" and reset puts it back, and it
     * is never passed to the filter.
     */
    private String stateName = "clearState";

    public AdjustController(ComponentActivity activity, ActivityConfig config) {
        this.config = config;
        this.activity = activity;
    }

    private AdjustFilter filter() {
        if (config == null || config.getEditSession() == null) {
            return null;
        }
        // Created on first use, as the style adjust values create theirs.
        if (config.getEditSession().engine.findEffect(FILTER_SLOT) == null) {
            config.getEditSession().engine.addEffect(new AdjustFilter(activity));
        }
        // Looked up again after the add, so the result is whatever the engine then holds at slot
        // 4, cast to AdjustFilter.
        return (AdjustFilter) config.getEditSession().engine.findEffect(FILTER_SLOT);
    }

    /** "AdjustBrightness" to the filter's field "brightness", and so on; "" for other keys. */
    static String toShortKey(String key) {
        if (key == null) {
            return "";
        }
        switch (key) {
            case "AdjustBrightness": return "brightness";
            case "AdjustContrast": return "contrast";
            case "AdjustFade": return "fade";
            case "AdjustExposure": return "exposure";
            case "AdjustSharpen": return "sharpness";
            case "AdjustTint": return "tint";
            case "AdjustVibrance": return "vibrance";
            case "AdjustShadow": return "shadows";
            case "AdjustTemperature": return "temperature";
            case "AdjustHighlight": return "highlights";
            case "AdjustSaturation": return "saturation";
            default: return "";
        }
    }

    /**
     * Inverse of toShortKey for the eleven filter fields, e.g. "sharpness" back to
     * "AdjustSharpen"; any other field gives "".
     */
    static String toAdjustKey(String field) {
        switch (field) {
            case "brightness": return "AdjustBrightness";
            case "contrast": return "AdjustContrast";
            case "fade": return "AdjustFade";
            case "exposure": return "AdjustExposure";
            case "sharpness": return "AdjustSharpen";
            case "tint": return "AdjustTint";
            case "vibrance": return "AdjustVibrance";
            case "shadows": return "AdjustShadow";
            case "temperature": return "AdjustTemperature";
            case "highlights": return "AdjustHighlight";
            case "saturation": return "AdjustSaturation";
            default: return "";
        }
    }

    @Override
    public String getName() {
        return stateName;
    }

    @Override
    public void setName(String name) {
        stateName = name;
    }

    @Override
    public int getValue(String key) {
        AdjustFilter filter = filter();
        return filter == null ? 0 : filter.getValue(toShortKey(key));
    }

    @Override
    public Map<String, Integer> getValues() {
        AdjustFilter filter = filter();
        if (filter == null || filter.getValues() == null) {
            return null;
        }
        // A fresh map with renamed keys, so changes to it do not reach the filter; e.g.
        // {"tint"=20} comes back as {"AdjustTint"=20}.
        Map<String, Integer> result = new HashMap<>();
        for (Map.Entry<String, Integer> entry : filter.getValues().entrySet()) {
            result.put(toAdjustKey(entry.getKey()), entry.getValue());
        }
        return result;
    }

    @Override
    public void setValue(String key, int value) {
        AdjustFilter filter = filter();
        if (filter != null) {
            filter.setValue(toShortKey(key), value);
        }
    }

    @Override
    public void setValues(Map<String, Integer> values) {
        AdjustFilter filter = filter();
        if (filter == null) {
            return;
        }
        // A null map is passed on as null rather than as an empty map, and keys outside the table
        // are all sent on as "".
        Map<String, Integer> result = null;
        if (values != null) {
            result = new HashMap<>();
            for (Map.Entry<String, Integer> entry : values.entrySet()) {
                result.put(toShortKey(entry.getKey()), entry.getValue());
            }
        }
        filter.setValues(result);
    }

    public void reset() {
        stateName = "clearState";
    }
}
