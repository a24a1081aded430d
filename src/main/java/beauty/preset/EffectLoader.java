/*
 * Reads effect assets bundled with the app and turns them into scaled values. An effect id maps to
 * an asset folder path, and a file extension is appended before the text is read. loadAdjustments
 * parses the enhance JSON into scoped adjustment keys with scaled integers. scaleIntensities
 * rewrites the numbers that follow Intensity labels in an effect's .mba text. Both use the
 * application context captured at construction.
 */
package beauty.preset;

import app.adjust.AdjustStrings;

import config.ActivityConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.SelneTix.tools.FileUtil;
import com.SelneTix.tools.GsonUtil;

import app.typeref.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class EffectLoader {
    Context context;
    ActivityConfig config;

    public EffectLoader(Activity activity, ActivityConfig config) {
        // Keeps the application context rather than the activity, so the loader does not hold on
        // to the activity itself.
        context = activity.getApplicationContext();
        this.config = config;
    }

    private String getEffectFolder(String effectId) {
        if (!TextUtils.isEmpty(effectId)) {
            switch (effectId) {
                case "enhance_eyebrow_tint":
                    return "enhance/Eyebrow Tint FREE";
                case "enhance_glow":
                    return "enhance/Glow FREE";
                case "enhance_beautify":
                    return "enhance/Beautify PRO";
                case "enhance_enhance":
                    return "enhance/enhance_adjust";
                case "enhance_concealer":
                    return "enhance/Concealer PRO";
                default:
                    break;
            }
        }
        // Unknown, null or empty ids fall through to an empty path, so callers then read an asset
        // named only by its extension, such as ".mba".
        return "";
    }

    public Map<String, Integer> loadAdjustments(float enhanceScale) {
        String json = FileUtil.readAssetText(context, getEffectFolder("enhance_enhance") + ".json");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<String, Integer> result = null;
        try {
            Map<String, Integer> raw =
                    GsonUtil.getGson().fromJson(json, new TypeToken<Map<String, Integer>>() {
                    }.getType());
            if (raw != null) {
                result = new HashMap<>();
                // an unknown key reuses the previously resolved item name
                String item = "";
                for (Map.Entry<String, Integer> entry : raw.entrySet()) {
                    String key = entry.getKey();
                    int value = entry.getValue();
                    switch (key) {
                        case "Highlight":
                            item = AdjustStrings.scopedKey("all", "AdjustHighlight");
                            break;
                        case "Shadow":
                            item = AdjustStrings.scopedKey("all", "AdjustShadow");
                            break;
                        case "Vibrancy":
                            item = AdjustStrings.scopedKey("all", "AdjustVibrance");
                            break;
                    }

                    // Values are scaled and truncated toward zero: 50 at scale 0.5 gives 25, and 7
                    // at 0.5 gives 3.
                    result.put(item, (int) (value * enhanceScale));
                }
            }
        } catch (Exception e) {
            // A failure is only logged, and the method returns what was built so far, or null if
            // it failed before the map existed.
            e.printStackTrace();
        }

        return result;
    }

    public String scaleIntensities(String effectId, float scale) {
        String effectFolder = getEffectFolder(effectId);

        String mbz = FileUtil.readAssetText(context, effectFolder + ".mba");
        if (TextUtils.isEmpty(mbz)) {
            // A missing or empty asset yields an empty string rather than null.
            return "";
        }

        int cur = 0;
        String intensity = "Intensity";
        do {
            int start = mbz.indexOf(intensity, cur);
            if (start < 0) break;
            // step past Intensity":
            start += 11;
            int end = mbz.indexOf("\r\n", start);
            if (end < 0) end = mbz.indexOf("\n", start);
            if (end < 0) end = mbz.indexOf(",", start);
            if (end < 0) end = mbz.indexOf("}", start);

            String current = mbz.substring(start, end);
            if (current.contains(",")) {
                end--;
                current = mbz.substring(start, end);
            }
            float intensityValue = Float.parseFloat(current.trim());
            // For example, Intensity": 0.8 with scale 0.5 becomes the text 0.4, which replaces the
            // old number in place.
            String value = Float.toString(intensityValue * scale);
            mbz = mbz.substring(0, start) + value + mbz.substring(end);

            // Searching resumes a few characters past the old end index, and the loop stops once
            // that offset reaches the rewritten text's length.
            cur = end + 4;
        } while (cur < mbz.length());

        return mbz;
    }

    public void release() {

    }
}
