/*
 * Opens the settings screen under Robolectric and checks that each of its About, Feedback and
 * Privacy rows starts the matching activity.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;

import com.jalsario.video.activity.AboutActivity;
import com.jalsario.video.activity.FeedbackActivity;
import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.feature.privacy.PrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void rowsOpenAboutFeedbackAndPrivacy() {
        Device.prepare();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Device.settle();

        // Parallel arrays: the row at index i must start the class at index i, e.g.
        // setting_feedback starts FeedbackActivity.
        int[] rows = {R.id.setting_about, R.id.setting_feedback, R.id.setting_privacy};
        Class<?>[] screens = {AboutActivity.class, FeedbackActivity.class, PrivacyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // One run step lets the click's activity start complete; nextScreen then takes that
            // started intent, so each pass of the loop checks only its own screen.
            Device.run(1);
            assertEquals(screens[i].getName(), Device.nextScreen().getComponent().getClassName());
        }
    }
}
