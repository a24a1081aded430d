/*
 * Checks how the app behaves when the ad SDK starts but serves nothing. The first test waits for
 * AdmobManager to report initialization, then opens Home and Gallery. It checks that their banner
 * containers stay empty, that Home's ad root is hidden, and that their settings and back buttons
 * still work. The second test calls AdmobManager's interstitial and rewarded load and show methods
 * directly and records every callback.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import app.admob.AdmobManager;
import app.common.StatusListener;
import app.common.ViewCallback;

/**
 * Ads come from the Mobile Ads stand-in (stubs/com/google/android/gms/ads), which starts and then has no ad to give:
 * the app's banner slots stay empty and the screens work around them; the full-screen ads report that none is there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsTest {

    /**
     * Runs after each test so one test's device state does not carry over into the next.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void homeAndGalleryBannerSlotsTakeTheNoAdAnswer() throws InterruptedException {
        Device.prepare();
        RuntimeEnvironment.getApplication();
        Device.waitFor(() -> AdmobManager.initialized);
        // The wait alone does not fail the test, so the flag is asserted again with a message.
        assertTrue("the app's start did not start the ad SDK", AdmobManager.initialized);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();
        // No banner view is added to the icon slot and the whole ad root is gone, leaving only the
        // screen's own content.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.layout_ad_icon)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.layout_ad_root).getVisibility());
        home.findViewById(R.id.menu_setting).performClick();
        Device.run(1);
        // The settings tap must still start SettingActivity as the next recorded screen.
        assertEquals(SettingActivity.class.getName(), Device.nextScreen().getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Device.settle();
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.svAdMobBannerContainer)).getChildCount());
        gallery.findViewById(R.id.iv_back).performClick();
        Device.run(1);
        // Back still finishes the gallery even though its banner container is empty.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void interstitialAndRewardedTakeTheirNoAdBranch() throws InterruptedException {
        Device.prepare();
        Application app = RuntimeEnvironment.getApplication();
        Device.waitFor(() -> AdmobManager.initialized);
        List<String> results = new ArrayList<>();
        StatusListener listener = new StatusListener() {
            @Override
            public void onStatus(int adType, String message) {
                results.add("loaded " + adType);
            }

            @Override
            public void onError(int adType, String message) {
                results.add("error " + adType);
            }
        };
        List<String> messages = new ArrayList<>();
        ViewCallback callback = new ViewCallback() {
            @Override
            public void onMessage(int type, String message) {
                messages.add(type + " " + message);
            }

            @Override
            public void onShow(int type) {
                messages.add("show " + type);
            }

            @Override
            public void onHide(int type) {
                messages.add("hide " + type);
            }
        };
        AdmobManager ads = new AdmobManager();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Both loads return false at once; their outcomes reach the listener only after
        // Device.run.
        assertFalse(ads.loadInterstitial(app, listener));
        assertFalse(ads.loadRewarded(app, listener));
        Device.run(1);

        // Exactly one error each, in call order: type 3 from the interstitial load, type 2 from
        // the rewarded one, and no onStatus.
        assertEquals(List.of("error 3", "error 2"), results);
        assertFalse(ads.isInterstitialReady());
        // With nothing loaded both shows return false, and the empty messages list proves the view
        // callback got no message, show or hide.
        assertFalse(ads.showInterstitial(activity, callback));
        assertFalse(ads.showRewarded(activity, callback));
        assertTrue(messages.toString(), messages.isEmpty());
    }
}
