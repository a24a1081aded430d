package com.jalsario.video;

import com.jalsario.video.app.VideoApplication;



/**
 * The app's Application as the tests start it (robolectric.properties): Robolectric runs every test's Application in
 * one process, and background work that a previous test's Application left running may have made EventBus's default
 * instance again after that test ended. The app installs that default at its start, so it is cleared first.
 */
public class TestVideoApplication extends VideoApplication {

    @Override
    public void onCreate() {
        Device.clearEventBus();
        super.onCreate();
    }
}
