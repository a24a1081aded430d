/*
 * Checks the privacy screen's CCPA opt-out switch and the link to the policy page. Turning the
 * switch on stores ccpa_sell_allow as false in the file_GDPR preferences. A new instance of the
 * screen then shows the switch on again. The policy row opens the web view screen with the policy
 * URL and the settings_privacy title.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.SelneTix.tools.PreferenceHelper;
import com.jalsario.video.activity.WebViewActivity;
import com.jalsario.video.feature.privacy.PrivacyActivity;
import com.jalsario.video.widget.LineInfoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.StorageConfig;

/** The privacy screen of a phone in the US, where the CCPA opt-out of the sale of data applies. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /**
     * Builds a new activity on each call, so a second call shows only what the first one stored,
     * not views it left behind.
     */
    private static PrivacyActivity open() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Device.settle();
        return privacy;
    }

    @Test
    public void optOutIsStoredAndShownAgainOnTheNextVisit() {
        Device.prepare();
        PrivacyActivity privacy = open();
        LineInfoView optOut = privacy.findViewById(R.id.sw_ccpa_substitute);
        assertEquals(View.VISIBLE, optOut.getVisibility());
        // The switch starts off, meaning sale of data is still allowed.
        assertFalse(optOut.getSwitchCompat().isChecked());

        optOut.getSwitchCompat().performClick();

        // The default is true, so an absent key also reads true; only a stored false passes this
        // check.
        assertFalse(PreferenceHelper.getBoolean(privacy, "file_GDPR", "ccpa_sell_allow", true));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.privacy_notice_entry_ccpa).getVisibility());
        PrivacyActivity again = open();
        // The switch on this second activity is checked, so its state came from the stored
        // preference, since this instance was built anew.
        assertTrue(((LineInfoView) again.findViewById(R.id.sw_ccpa_substitute)).getSwitchCompat().isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.privacy_notice_entry_ccpa).getVisibility());
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        Device.prepare();
        PrivacyActivity privacy = open();

        // The click is on the whole privacy row, not on a text inside it.
        privacy.findViewById(R.id.rl_privacy_content).performClick();
        Device.run(1);

        Intent web = Device.nextScreen();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StorageConfig.getPrivacyPolicyUrl(), web.getStringExtra("url"));
        assertEquals(privacy.getString(R.string.settings_privacy), web.getStringExtra("title"));
    }
}
