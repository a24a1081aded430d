package app.ads;

import android.app.Activity;
import android.view.View;

import com.jalsario.video.feature.route.FeatureGate;

/**
 * Shows a screen's "remove ads" entry only while ads are shown to the user.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void attach(Activity activity, View removeAdsView) {
        if (removeAdsView == null) return;
        removeAdsView.setVisibility(FeatureGate.isAdEnabled(activity) ? View.VISIBLE : View.GONE);
    }
}
