/*
 * Walks the onboarding pager with its "next" buttons, and checks that the last page's start button
 * opens the subscription screen. That screen must carry the onboarding placement as its source.
 * nextButton picks a page's button by the label it shows, and each tap is followed by one
 * Device.run step before the current page is checked.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalsario.video.activity.onboarding.OnBoardingActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /** The shown page's "next" button, whose label reads {@code label}. */
    private static View nextButton(ViewPager pager, String label) {
        // Searches every page the pager holds as a child, not only the current item, and returns
        // the first whose next button shows the label; contentEquals is used because getText gives
        // a CharSequence.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View next = pager.getChildAt(i).findViewById(R.id.next);
            if (label.contentEquals(((TextView) next.findViewById(R.id.nextText)).getText())) {
                return next;
            }
        }
        // Throwing AssertionError makes a missing label fail the test with a message, instead of a
        // null pointer later.
        throw new AssertionError("no page shows " + label);
    }

    @Test
    public void nextWalksThePagesThenOffersTheSubscriptionToAnUnpaidUser() {
        Device.prepare();
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.ob_view_pager);
        Device.settle();

        // Four taps move from page 0 to page 4, checking the index after each; page 4 is then
        // expected to show wel_start instead of common_next.
        for (int page = 1; page < 5; page++) {
            nextButton(pager, onboarding.getString(R.string.common_next)).performClick();
            Device.run(1);
            assertEquals(page, pager.getCurrentItem());
        }
        nextButton(pager, onboarding.getString(R.string.wel_start)).performClick();
        Device.run(1);

        Intent subscribe = Device.nextScreen();
        assertEquals(SubscribeNewActivity.class.getName(), subscribe.getComponent().getClassName());
        // The source extra must equal the placement_onboarding string, so the subscription screen
        // can tell it was opened from onboarding.
        assertEquals(onboarding.getString(R.string.placement_onboarding), subscribe.getStringExtra("source"));
    }
}
