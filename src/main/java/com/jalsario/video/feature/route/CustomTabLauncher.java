/*
 * Opens a URL in a Custom Tab that shows the page title and keeps the URL bar from hiding on
 * scroll.
 */
package com.jalsario.video.feature.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabLauncher {
    public static void openUrl(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setUrlBarHidingEnabled(false);
        CustomTabsIntent customTabsIntent = builder.build();
        // NEW_TASK lets callers pass a non-Activity context, such as the application context.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
