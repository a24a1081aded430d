/*
 * Keeps the activity and config it was given; release clears both references so this controller no
 * longer holds the activity.
 */
package app.presets;

import androidx.appcompat.app.AppCompatActivity;

import config.ActivityConfig;

/**
 * The preset panel's controller in the editor.
 */
public class PresetController {
    private AppCompatActivity activity;
    private ActivityConfig config;

    public PresetController(AppCompatActivity activity, ActivityConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void release() {
        activity = null;
        config = null;
    }
}
