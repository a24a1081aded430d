/*
 * Launches the splash screen from a launcher intent and checks which screen it opens next: welcome
 * on a first run, home once the first-run flags are cleared, and welcome again when skip follows a
 * tap on a splash with no link. Each test prepares the device before building the activity, and
 * tearDown resets it so flags and screens do not leak into the next test.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.lang.reflect.Field;

import com.google.gson.Gson;
import com.jalsario.openapi.response.SplashResponse;
import com.jalsario.video.activity.SplashActivity;
import com.jalsario.video.activity.SplashContainer;
import com.jalsario.video.activity.WelcomeActivity;
import com.jalsario.video.app.VideoApplication;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /**
     * Shared by the first two tests: the device is prepared before the activity is built, and
     * Device.run(10) comes before the routing is read through Device.nextScreen.
     */
    private static SplashActivity launch() {
        Device.prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Device.run(10);
        return splash;
    }

    @Test
    public void launcherComesUpAndRoutesFirstRunToWelcome() {
        assertNotNull(VideoApplication.getInstance());
        SplashActivity splash = launch();

        assertEquals(WelcomeActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherRoutesLaterRunsStraightHome() {
        // Both the general first-run flag and the one kept for "1.0.11" are cleared before launch,
        // so the splash treats this as a later run.
        SettingsPrefs.setAppRunFirst(false);
        SettingsPrefs.setAppRunFirstFor("1.0.11", false);
        launch();

        assertEquals(HomeActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void skipStillLeavesAfterATapOnASplashWithNoLink() throws ReflectiveOperationException {
        Device.prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The container and its splashBean are private, so reflection reaches them; the bean is
        // replaced by one parsed from {"fileType":1}, which carries no link.
        Field shown = SplashActivity.class.getDeclaredField("container");
        shown.setAccessible(true);
        SplashContainer container = (SplashContainer) shown.get(splash);
        Field bean = SplashContainer.class.getDeclaredField("splashBean");
        bean.setAccessible(true);
        bean.set(container, new Gson().fromJson("{\"fileType\":1}", SplashResponse.SplashBean.class));

        // The content tap comes first; skip must still route to welcome, since no first-run flag
        // was cleared here.
        container.onClick(splash.findViewById(R.id.splash_content));
        container.onClick(splash.findViewById(R.id.splash_skip));
        assertEquals(WelcomeActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }
}
