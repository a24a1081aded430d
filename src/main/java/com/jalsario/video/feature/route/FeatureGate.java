package com.jalsario.video.feature.route;

import android.content.Context;

import app.common2.SubscriptionPrefs;

/**
 * Decides which optional features run for the current user.
 */
public final class FeatureGate {
    private FeatureGate() {
    }

    /** Ads run only for users without a running subscription. */
    public static boolean isAdEnabled(Context context) {
        return !SubscriptionPrefs.INSTANCE.isSubscribing(context);
    }
}
