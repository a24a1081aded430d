/*
 * Checks the first-run welcome screen under Robolectric. Agreeing ends the first-run state and
 * moves on to onboarding, and the privacy and terms links each open WebViewActivity on their page.
 * Views are found by their shown text through findViewsWithText on the decor view rather than by
 * id. Device.settle after setup and Device.run after each click let posted work run before
 * Device.nextScreen reads the next screen.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalsario.video.activity.WebViewActivity;
import com.jalsario.video.activity.WelcomeActivity;
import com.jalsario.video.activity.onboarding.OnBoardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.config.StorageConfig;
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
        // findViewsWithText matches case-insensitively on text containing the string; the agree
        // button is taken as the first match.
        welcome.getWindow().getDecorView().findViewsWithText(agree, welcome.getString(R.string.welcome_agree), View.FIND_VIEWS_WITH_TEXT);

        agree.get(0).performClick();
        Device.run(1);

        assertEquals(OnBoardingActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        assertFalse(SettingsPrefs.isAppRunFirst());
        // One agree clears both the general first-run flag and the per-version flag for 1.0.11.
        assertFalse(SettingsPrefs.isAppRunFirstFor("1.0.11"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void privacyAndTermsOpenTheirPagesInTheWebView() {
        Device.prepare();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Device.settle();
        String[] links = {welcome.getString(R.string.sw_privacy_policy), welcome.getString(R.string.sw_terms_of_service)};
        String[] pages = {StorageConfig.getPrivacyPolicyUrl(), StorageConfig.getTermsUrl()};

        for (int i = 0; i < links.length; i++) {
            ArrayList<View> link = new ArrayList<>();
            welcome.getWindow().getDecorView().findViewsWithText(link, links[i], View.FIND_VIEWS_WITH_TEXT);
            // isShown requires the link to be visible through its whole parent chain, not merely
            // present in the layout.
            assertTrue(links[i] + " is not shown", link.get(0).isShown());
            link.get(0).performClick();
            Device.run(1);

            Intent page = Device.nextScreen();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // Robolectric does not start the next activity by itself, so it is built from the
            // captured intent to see the page as the app would show it.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(links[i], ((TextView) web.findViewById(R.id.tv_set_bar_title)).getText().toString());
            String loaded = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
            // startsWith accepts a loaded URL that extends the page address.
            assertTrue(loaded, loaded.startsWith(pages[i]));
        }
    }
}
