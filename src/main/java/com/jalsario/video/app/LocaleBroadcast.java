/*
 * Receives a broadcast and, whatever the intent, asks ActivityTracker to finish all activities and
 * exit, passing true.
 */
package com.jalsario.video.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ActivityTracker;

public class LocaleBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityTracker.getInstance().finishAllAndExit(true);
    }
}
