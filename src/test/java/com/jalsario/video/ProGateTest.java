/*
 * Checks the paid gate on a trim longer than the free 20 s. A 30 s trim from the home screen shows
 * a dialog, and its second option opens the subscription screen. There a paying store account buys
 * the plan once the price has loaded. The RESULT_OK is then handed back to the trim screen by
 * hand, which must then open the makeup editor with the trimmed video.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalsario.video.activity.subscribe.SubscribeNewActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.trim.TrimVideoNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import app.common2.SubscriptionPrefs;
import app.config.StorageConfig;

/** A pro feature, the trim longer than the free 20 s: it asks an unpaid user to subscribe, and opens to a subscriber. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class ProGateTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // On every test the store account is closed first, and only then is Device reset.
        StoreAccount.close();
        Device.reset();
    }

    @Test
    public void aLongTrimAsksForSubscribeAndGoesOnOnceTheServerVerifiesThePurchase() throws Exception {
        SubscribeTest.start();
        // The store account is set to pay before the trim starts, so the purchase below can
        // succeed.
        StoreAccount.paying(true);
        TrimVideoNewActivity trim = Media.longTrimFromHome(30_000);
        // The latest dialog is the one the long trim showed, and option2_layout is the choice that
        // leads to the subscription screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.option2_layout).performClick();
        Device.run(1);
        Intent open = Device.nextScreen();
        assertEquals(SubscribeNewActivity.class.getName(), open.getComponent().getClassName());
        SubscribeNewActivity subscribe = Robolectric.buildActivity(SubscribeNewActivity.class, open).setup().get();
        TextView price = subscribe.findViewById(R.id.subscribe_new_step_seven_text);
        // Waits until the price reads "$29.99", so the purchase click comes only after prices have
        // loaded.
        Device.waitFor(() -> "$29.99".contentEquals(price.getText()));
        subscribe.findViewById(R.id.subscribe_new_step_three_text).performClick();
        // The subscription screen finishes itself once the purchase is done.
        Device.waitFor(subscribe::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
        assertTrue(SubscriptionPrefs.INSTANCE.isSubscribing(trim));
        // In Robolectric, results don't pass by themselves between separately built activities, so
        // RESULT_OK is delivered to the trim screen with the same intent it started.
        shadowOf(trim).receiveResult(open, Activity.RESULT_OK, null);
        Intent editor = Media.awaitNextScreen();
        assertEquals(VideoMakeupActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(StorageConfig.trimmedVideoPath, editor.getStringExtra("videoPath"));
    }
}
