package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.privacy.PrivacyActivity;
import com.jalsario.video.widget.LineInfoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * GDPR consent: Home asks for it on resume (consent.ConsentHelper, through the consent SDK's stand-in, whose form is
 * closed without consent) until an answer is stored in prefs file_GDPR, and the Privacy screen's toggle stores one
 * there too. Every answer also goes to the analytics' ad consent, which the analytics stand-in logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void homesResumeAsksUntilAnAnswerIsStored() {
        Device.prepare();
        RuntimeEnvironment.getApplication();
        int before = answers();

        Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        assertEquals(before + 1, answers());
        assertFalse(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "file_GDPR", "gdpr_first_shown", true));
    }

    @Test
    public void homesResumeReadsTheAnswerThePrivacyScreenStored() {
        Device.prepare();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Device.settle();
        int before = answers();

        ((LineInfoView) privacy.findViewById(R.id.sw_gdpr_substitute)).getSwitchCompat().performClick();
        Device.run(1);
        int stored = answers();
        assertTrue(stored > before);
        assertFalse(PreferenceHelper.getBoolean(app, "file_GDPR", "gdpr_first_shown", true));

        Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        assertEquals(stored, answers());
    }

    /** The consent answers so far, counted by the ad consent they set in analytics. */
    private static int answers() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("consent ")) count++;
        }
        return count;
    }
}
