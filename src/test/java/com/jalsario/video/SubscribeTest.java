/*
 * Walks both subscribe screens from their entry points. Home's pro button opens the new screen.
 * Settings' subscribe row opens the old one once the remote flag is "1". Each test calls start,
 * opens an unpaid StoreAccount, waits for the store's prices to fill the texts, then taps buy. It
 * checks that exactly one purchase flow was launched for the expected product, that
 * SubscriptionPrefs still reports no subscription, and that the screen stays open. The terms and
 * privacy links, then close, are checked last. Device runs queued work and hands over each screen
 * the app starts.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.activity.WebViewActivity;
import com.jalsario.video.activity.subscribe.SubscribeActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import app.common2.SubscriptionPrefs;
import app.config.StorageConfig;

/**
 * The two subscribe screens (the remote flag android_plus_page_test_5_1 picks the old one): the store's prices,
 * the buy button's purchase flow, which the unpaid account does not pay, the terms and privacy pages, and close.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscribeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The flag is held by the Remote Config instance, which outlives the test, so it goes back
        // to "0" here even when the test that set it fails.
        pageTest("0");
        StoreAccount.close();
        Device.reset();
    }

    @Test
    public void homesProOpensTheNewScreenWithThePricesAndAnUnpaidPurchaseLeavesTheUserUnsubscribed()
            throws Exception {
        start();
        StoreAccount account = StoreAccount.unpaid();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.btn_pro_top).performClick();
        // Lets the click's posted work run before the started intent is read.
        Device.run(1);
        Intent open = Device.nextScreen();
        assertEquals(SubscribeNewActivity.class.getName(), open.getComponent().getClassName());
        // The source extra names the entry point, taken from the screen's own string resource.
        assertEquals(home.getString(R.string.val_pro), open.getStringExtra("source"));
        SubscribeNewActivity subscribe = Robolectric.buildActivity(SubscribeNewActivity.class, open).setup().get();
        // Prices come from the store asynchronously, so the test waits for the yearly price before
        // asserting.
        Device.waitFor(() -> "$29.99".equals(text(subscribe, R.id.subscribe_new_step_seven_text)));
        assertEquals("$29.99", text(subscribe, R.id.subscribe_new_step_seven_text));
        assertEquals("$2.50 per month", text(subscribe, R.id.subscribe_new_subtitle_text));

        subscribe.findViewById(R.id.subscribe_new_step_three_text).performClick();
        // Waits until the account has recorded a launched flow, then runs two more rounds so the
        // purchase's aftermath settles.
        Device.waitFor(() -> !account.flows.isEmpty());
        Device.run(2);
        // A single flow for the yearly product shows the new screen's buy button targets the year
        // plan.
        assertEquals(Collections.singletonList("subscription_year"), account.flows);
        // The unpaid account completes no purchase, so the user is still not subscribing and the
        // screen stays open.
        assertFalse(SubscriptionPrefs.INSTANCE.isSubscribing(subscribe));
        assertFalse(subscribe.isFinishing());

        opensPage(subscribe, R.id.subscribe_new_step_five_text, StorageConfig.getTermsUrl());
        opensPage(subscribe, R.id.subscribe_new_step_two_text, StorageConfig.getPrivacyPolicyUrl());
        subscribe.findViewById(R.id.subscribe_new_close_image).performClick();
        assertTrue(subscribe.isFinishing());
        // Closing without a purchase must not hand back RESULT_OK.
        assertNotEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
    }

    @Test
    public void withTheRemoteFlagSettingsOpensTheOldScreenWhereTheMonthlyPlanCanBeChosen() throws Exception {
        start();
        StoreAccount account = StoreAccount.unpaid();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Device.settle();
        // Set only after Settings is up, so the screen is chosen from the flag's value at the tap.
        pageTest("1");

        settings.findViewById(R.id.setting_subscribe).performClick();
        Device.run(1);
        Intent open = Device.nextScreen();
        assertEquals(SubscribeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(settings.getString(R.string.val_setting), open.getStringExtra("source"));
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, open).setup().get();
        Device.waitFor(() -> "$4.99".equals(text(subscribe, R.id.subscribe_title_text)));
        assertEquals("$4.99", text(subscribe, R.id.subscribe_title_text));
        assertEquals("$2.50", text(subscribe, R.id.subscribe_description_text));
        assertEquals("49%", text(subscribe, R.id.subscribe_hint_text));
        // The old screen opens on the yearly plan: its cancel text shows the year price.
        assertEquals("$29.99 per year. Cancel anytime.", text(subscribe, R.id.subscribe_cancel_text));

        // Choosing the left plan switches the cancel text to the monthly price, and buy then
        // launches the monthly product.
        subscribe.findViewById(R.id.subscribe_left_layout).performClick();
        assertEquals("$4.99", text(subscribe, R.id.subscribe_cancel_text));
        subscribe.findViewById(R.id.subscribe_bottom_layout).performClick();
        Device.waitFor(() -> !account.flows.isEmpty());
        Device.run(2);
        assertEquals(Collections.singletonList("subscription_month"), account.flows);
        assertFalse(SubscriptionPrefs.INSTANCE.isSubscribing(subscribe));
        assertFalse(subscribe.isFinishing());

        opensPage(subscribe, R.id.subscribe_subtitle_text, StorageConfig.getTermsUrl());
        opensPage(subscribe, R.id.subscribe_name_text, StorageConfig.getPrivacyPolicyUrl());
        subscribe.findViewById(R.id.subscribe_close_image).performClick();
        assertTrue(subscribe.isFinishing());
        // Hands the subscribe screen's result to Settings as the system would; with no purchase,
        // the manage row stays hidden.
        shadowOf(settings).receiveResult(open, shadowOf(subscribe).getResultCode(), null);
        assertEquals(View.GONE, settings.findViewById(R.id.setting_manage_subscription).getVisibility());
    }

    /** The device with the local server, then the Application. */
    static void start() {
        // With LazyApplication ON, the Application is created only at this call, so the device
        // must be prepared first.
        Device.prepare();
        RuntimeEnvironment.getApplication();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The link opens the web view screen on the page's address. */
    private static void opensPage(Activity activity, int link, String url) {
        activity.findViewById(link).performClick();
        Device.run(1);
        Intent page = Device.nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page's address travels in the "url" extra of the web view's intent.
        assertEquals(url, page.getStringExtra("url"));
    }

    /** The value Remote Config gives the old-screen flag (the stand-in's store of values). */
    @SuppressWarnings("unchecked")
    private static void pageTest(String value) throws ReflectiveOperationException {
        // Writes the flag into the map behind the instance's private "defaults" field, so the
        // app's next read of the key sees the value.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("android_plus_page_test_5_1", value);
    }
}
