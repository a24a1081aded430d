package setup;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Per-screen set-up run once the layout is set: fills the screen's routed (autowired) extras.
 */
public class ActivityInitializer {
    private final Activity activity;

    public ActivityInitializer(Activity activity) {
        this.activity = activity;
    }

    public void initialize(Activity target) {
        ARouter.getInstance().inject(target);
    }
}
