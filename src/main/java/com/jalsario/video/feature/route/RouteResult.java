package com.jalsario.video.feature.route;

import android.content.Intent;

/**
 * The outcome of a routed screen: its result code and the data intent it returned.
 */
public class RouteResult {
    public Intent intent;
    public int resultCode;

    public RouteResult(Intent intent, int resultCode) {
        this.intent = intent;
        this.resultCode = resultCode;
    }
}
