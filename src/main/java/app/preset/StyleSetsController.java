package app.preset;

import androidx.appcompat.app.AppCompatActivity;

import app.template.MakeupResources;
import config.ActivityConfig;

/**
 * Applies style sets (presets) in the editor: hands each read style set to its callback.
 */
public class StyleSetsController {
    private AppCompatActivity activity;
    private ActivityConfig config;
    private StyleSetsCallback callback;

    public StyleSetsController(AppCompatActivity activity, ActivityConfig config, StyleSetsCallback callback) {
        this.activity = activity;
        this.config = config;
        this.callback = callback;
    }

    /** The overlay id a style set names by its file: the file name without extension. */
    public static String getOverlayId(String key) {
        return MakeupResources.stripExtension(key);
    }

    public void release() {
        activity = null;
        config = null;
        callback = null;
    }
}
