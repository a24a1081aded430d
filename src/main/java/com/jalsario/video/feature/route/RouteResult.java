package com.jalsario.video.feature.route;

import android.content.Intent;

/**
 * Holds an intent together with the request code to use with it.
 */
public class RouteResult {
    public Intent intent;
    public int requestCode;

    public RouteResult(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }
}
