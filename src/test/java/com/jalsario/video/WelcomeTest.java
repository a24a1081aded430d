package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalsario.video.activity.WelcomeActivity;
import com.jalsario.video.activity.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.feature.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void agreeEndsFirstRunAndOpensOnboardingOnce() {
        Device.prepare();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Device.settle();
        ArrayList<View> agree = new ArrayList<>();
        welcome.getWindow().getDecorView().findViewsWithText(agree, welcome.getString(R.string.welcome_agree), View.FIND_VIEWS_WITH_TEXT);

        agree.get(0).performClick();
        Device.run(1);

        assertEquals(OnBoardingActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        assertFalse(SettingsPrefs.isAppRunFirst());
        assertFalse(SettingsPrefs.isAppRunFirstFor("1.0.11"));
        assertTrue(welcome.isFinishing());
    }
}
