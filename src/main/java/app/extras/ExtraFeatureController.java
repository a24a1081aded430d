package app.extras;

import androidx.appcompat.app.AppCompatActivity;

import app.makeup4.EffectManager;
import app.synevia.EffectItem;
import config.ActivityConfig;

/**
 * Extra face features of the editor (teeth sparkle): keeps the slider level and, once the
 * slider is let go, records it in the edit.
 */
public class ExtraFeatureController {
    private AppCompatActivity activity;
    private ActivityConfig config;
    private final EffectItem teethSparkle = new EffectItem();

    public ExtraFeatureController(AppCompatActivity activity, ActivityConfig config) {
        this.activity = activity;
        this.config = config;
        teethSparkle.key = "TeethSparkle";
    }

    public void setTeethSparkle(int level, boolean commit) {
        teethSparkle.level = level;
        if (commit) {
            EffectManager.getInstance().getAction().teethSparkleData = teethSparkle.copy();
        }
    }

    public void release() {
        activity = null;
        config = null;
    }
}
