/*
 * Checks the subscription state set by the restore Home starts on launch. Each test starts the
 * device and Application through SubscribeTest.start and sets up a StoreAccount as unpaid or
 * paying. It then builds Home, which asks the server, and waits for the recorded state or the
 * stored purchase token before asserting. State is read back from SubscriptionPrefs, SettingsPrefs
 * and the "record" preference. Settings is opened from Home's menu to check its subscription hint
 * and manage link.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.common2.SubscriptionPrefs;
import app.config.PrefHelper;
import app.feature.SettingsPrefs;

/**
 * The subscription at the app's start (Home asks the server for the record of the store's newest subscription) and
 * as Settings shows it: only a purchase the server verifies makes the user a subscriber.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriptionStateTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The account is closed before the device reset.
        StoreAccount.close();
        Device.reset();
    }

    @Test
    public void restoreAtStartAsksTheServerAndLeavesAnUnpaidUserUnsubscribed() throws Exception {
        Application app = start();
        StoreAccount.unpaid();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The state is null until the server's answer is recorded, so a non-null value marks the
        // restore as done.
        Device.waitFor(() -> state(app) != null);

        // An unpaid user is recorded as "none", not null, and Settings shows an empty hint and
        // hides the manage row.
        assertEquals("none", state(app));
        assertFalse(SubscriptionPrefs.INSTANCE.isSubscribing(app));
        SettingActivity settings = settingsFrom(home);
        assertEquals("", hint(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_manage_subscription).getVisibility());
    }

    @Test
    public void aSubscriptionTheServerVerifiesIsRestoredAtStartAndSettingsShowsItAndItsManageLink()
            throws Exception {
        Application app = start();
        String token = StoreAccount.paying(true).own("subscription_year", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.waitFor(() -> state(app) != null);

        // The yearly product is recorded under the state "yearly_subscription".
        assertEquals("yearly_subscription", state(app));
        assertTrue(SubscriptionPrefs.INSTANCE.isSubscribing(app));
        assertEquals(token, SettingsPrefs.getPurchaseToken());
        long expires = SubscriptionPrefs.INSTANCE.getExpireTime(app);
        // A yearly purchase must expire more than 364 days ahead, allowing a day's slack.
        assertTrue(expires > System.currentTimeMillis() + 364 * StoreAccount.DAY_MS);
        SettingActivity settings = settingsFrom(home);
        // The hint gives the expiry as two-digit day, two-digit month and four-digit year,
        // separated by dashes, in the default time zone.
        assertEquals("Expires on: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(expires)), hint(settings));

        // Confirming the dialog's positive button is what leads to the store link.
        settings.findViewById(R.id.setting_manage_subscription).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(1);
        Intent play = shadowOf(settings).getNextStartedActivity();
        // Opens the Play Store subscriptions page with the product as sku and the app's package.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=subscription_year&package="
                + app.getPackageName(), play.getDataString());
    }

    @Test
    public void aStorePurchaseTheServerWasNotToldOfLeavesTheUserUnsubscribed() throws Exception {
        Application app = start();
        String token = StoreAccount.paying(false).own("subscription_month", false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // With no server record, no state is ever written, so the test waits on the stored token
        // instead.
        Device.waitFor(() -> token.equals(SettingsPrefs.getPurchaseToken()));

        assertEquals(token, SettingsPrefs.getPurchaseToken());
        assertFalse(SubscriptionPrefs.INSTANCE.isSubscribing(app));
        // Null, not "none": the app recorded no state at all for this purchase.
        assertNull(state(app));
    }

    private static Application start() {
        SubscribeTest.start();
        // The Application was already created inside SubscribeTest.start; this call returns that
        // same instance.
        return RuntimeEnvironment.getApplication();
    }

    /** The subscription state the app recorded after the server's answer. */
    private static String state(Application app) {
        // Reads the "subscription_state" key from the "record" store, with null as the default.
        return PrefHelper.getString(app, "record", "subscription_state", null);
    }

    private static SettingActivity settingsFrom(HomeActivity home) {
        // Home settles before the menu tap, and Settings settles after being built from the intent
        // Home started, so its subscription row is filled.
        Device.settle();
        home.findViewById(R.id.menu_setting).performClick();
        Device.run(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, Device.nextScreen()).setup().get();
        Device.settle();
        return settings;
    }

    /** The hint of Settings' subscription row. */
    private static String hint(SettingActivity settings) {
        // The hint is the hintView nested inside the subscribe row.
        return ((TextView) settings.findViewById(R.id.setting_subscribe).findViewById(R.id.hintView)).getText()
                .toString();
    }
}
