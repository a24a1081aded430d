package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalsario.video.activity.SplashActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.billing.core.PageState;
import app.core.ActivityTracker;
import app.feature.SettingsPrefs;

/** Coming back to the app after more than an hour in the background shows the splash over the screen left. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundResumeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /** Home, shown and then sent to the background for the given time and brought back. */
    private static void homeBackAfter(Duration away) throws ReflectiveOperationException {
        Device.prepare();
        SettingsPrefs.setAppRunFirst(false);
        SettingsPrefs.setAppRunFirstFor("1.0.11", false);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Device.settle();
        home.pause().stop();
        // The tracker reads the wall clock, which the test cannot move: the time it noted is moved back instead.
        Field stopTime = ActivityTracker.class.getDeclaredField("lastStopTime");
        stopTime.setAccessible(true);
        stopTime.setLong(ActivityTracker.getInstance(), stopTime.getLong(ActivityTracker.getInstance()) - away.toMillis());
        home.restart().resume();
        Device.run(1);
    }

    @Test
    public void longStayShowsTheSplashThenReturnsWhereTheUserWas() throws ReflectiveOperationException {
        homeBackAfter(Duration.ofHours(2));

        Intent splash = Device.nextScreen();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(PageState.BACKGROUND_RESUME, splash.getIntExtra("from_where", -1));

        SplashActivity shown = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Device.run(6);
        assertTrue(shown.isFinishing());
        assertNull("the splash opened another screen over the one left", Device.nextScreen());
    }

    @Test
    public void shortStayShowsNoSplash() throws ReflectiveOperationException {
        homeBackAfter(Duration.ofMinutes(10));

        assertNull(Device.nextScreen());
    }
}
