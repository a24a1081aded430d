package com.jalsario.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.jalsario.video.activity.subscribe.SubscribeNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common2.SubscriptionPrefs;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void subscribeNowWithoutAStoreSaleLeavesTheUserUnpaid() {
        Device.prepare();
        SubscribeNewActivity subscribe = Robolectric.buildActivity(SubscribeNewActivity.class).setup().get();
        Device.settle();

        subscribe.findViewById(R.id.subscribe_new_step_three_text).performClick();
        Device.run(2);

        assertFalse(SubscriptionPrefs.INSTANCE.isSubscribing(subscribe));
        assertNotEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
    }
}
