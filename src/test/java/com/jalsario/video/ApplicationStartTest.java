package com.jalsario.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.app.Flawless;
import com.jalsario.video.app.LocaleBroadcast;
import com.jalsario.video.app.VideoApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.ActivityTracker;
import app.core.CrashHandler;

/**
 * VideoApplication.onCreate runs every init step in one try block, so one throw would skip all after it. The
 * Application is created lazily, once the device is set up and no EventBus default is left from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplicationStartTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void everyInitStepRunsWithoutTheNativeLibrary() throws ReflectiveOperationException {
        Device.reset();
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();

        assertSame(app, VideoApplication.getInstance());
        // The native library is missing here: loading it is left to fail where the code catches it.
        assertTrue(Flawless.bIntial);
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Field quiet = EventBus.class.getDeclaredField("logNoSubscriberMessages");
        quiet.setAccessible(true);
        assertFalse("the app's EventBus was not installed", quiet.getBoolean(EventBus.getDefault()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("default_channel"));
        assertNotNull(notifications.getNotificationChannel("reminder_channel"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertSame(settings, ActivityTracker.getInstance().getCurrentActivity());
        assertTrue(ActivityTracker.getInstance().hasActivityOfClass(SettingActivity.class.getName()));
    }

    /** A change of the phone's language ends the app (LocaleBroadcast); the system hands the change to it. */
    @Test
    public void localeChangeReachesTheLocaleReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> receivers = new ArrayList<>();
        Intent change = new Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(change, 0)) {
            receivers.add(receiver.activityInfo.name);
        }
        assertTrue(receivers.toString(), receivers.contains(LocaleBroadcast.class.getName()));
    }
}
