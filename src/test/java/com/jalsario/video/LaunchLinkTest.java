package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.SplashActivity;
import com.jalsario.video.activity.WebViewActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Links the app is launched with: the splash reads them and opens Home with the link's extras, and Home's
 * DeepLinkRouter opens the target.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLinkTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    private static SplashActivity launch(String data) {
        Device.prepare();
        // The AppsFlyer answer of the app's own start is delivered before the splash comes up.
        Device.run(1);
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** The one Home screen the splash opened; no second one follows. */
    private static Intent homeOnce() {
        Intent home = Device.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull("a second screen was opened", Device.nextScreen());
        return home;
    }

    /** Home, started with the intent the splash sent, routes it; the screen it opens. */
    private static Intent routedByHome(Intent home) {
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Device.run(1);
        return Device.nextScreen();
    }

    @Test
    public void linkQueryOpensItsTargetThroughHomeOnce() {
        String target = "com.jalsario.video://OpenURL?url=" + Uri.encode("https://www.videoapp.example/offer");
        String link = "https://video.sample-video.example/open?url=" + Uri.encode(target);
        SplashActivity splash = launch("https://sl.sample-video.example/s?link=" + Uri.encode(link));
        Device.run(3);

        Intent home = homeOnce();
        assertTrue(splash.isFinishing());
        assertEquals("https://www.videoapp.example/offer", home.getStringExtra("OpenURL"));

        Intent web = routedByHome(home);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.videoapp.example/offer", web.getStringExtra("url"));
    }

    @Test
    public void appsFlyerRouteOpensItsTargetThroughHomeOnce() {
        SplashActivity splash = launch("https://jalsario.onelink.me/abc");
        Device.run(3);
        assertNull("the splash left before AppsFlyer answered", Device.nextScreen());

        splash.onAppsFlyerRoute("com.jalsario.video://VideoMakeup?feature=202");
        Device.run(1);

        Intent home = homeOnce();
        assertTrue(splash.isFinishing());
        Intent gallery = routedByHome(home);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("202", gallery.getStringExtra("feature"));
    }

    @Test
    public void appsFlyerFindingNoLinkOpensHome() {
        SplashActivity splash = launch("https://jalsario.onelink.me/abc");
        Device.run(3);

        // The SDK answers the app's listener (VideoApplication hands it to the splash on screen): no link found.
        AppsFlyerLib.getInstance().start(splash.getApplication());
        Device.run(1);

        homeOnce();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appLinkWithoutARouteOpensHomeOnce() {
        SplashActivity splash = launch("com.jalsario.video://");
        Device.run(3);

        homeOnce();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shortLinkIsResolvedByTheServerThenOpensHome() throws InterruptedException {
        SplashActivity splash = launch("https://sl.sample-video.example/home");
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            Device.run(1);
        }

        homeOnce();
        assertTrue(splash.isFinishing());
    }
}
