/*
 * Gathers the display's pixel width, pixel height and density scale into one JSONObject and
 * returns it, holding whatever keys were put before a JSONException if one is thrown.
 */
package viewinfo;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's configuration that goes with a capture of the root views.
 */
public final class ScreenConfig {

    private ScreenConfig() {
    }

    public static JSONObject getDetails() {
        // Resources.getSystem() reports the default display's metrics, unaffected by any
        // activity's own configuration.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        JSONObject details = new JSONObject();
        try {
            details.put("screenWidth", metrics.widthPixels);
            details.put("screenHeight", metrics.heightPixels);
            details.put("density", metrics.density);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }
}
