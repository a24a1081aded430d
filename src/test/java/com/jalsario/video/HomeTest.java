/*
 * Robolectric tests of the home screen. Each test calls Device.prepare, builds HomeActivity
 * through setup and calls Device.settle before touching any view. It then clicks a control, gives
 * the app one Device.run step and reads the screen the click asked for from Device.nextScreen. The
 * click helper bundles that click, step and read, so the menu test can walk its arrays of button
 * ids and expected extras. The back test instead reads the dialog Robolectric recorded, and
 * tearDown calls Device.reset after every test.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.SettingActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;
import com.jalsario.video.feature.ai.visual.ElmeToIntroActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void editVideoOpensTheGallery() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.btn_edit_video).performClick();
        // The click's intent is read only after one Device.run step, and the test reads it
        // straight after that step.
        Device.run(1);

        assertEquals(GalleryActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void settingsMenuOpensSettings() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        home.findViewById(R.id.menu_setting).performClick();
        Device.run(1);

        assertEquals(SettingActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        // tools and features are parallel arrays: index i pairs a button id with the feature extra
        // its gallery intent must carry, so menu_tool_201 must send "201", and both arrays must
        // keep the same length and order.
        int[] tools = {R.id.menu_tool_202, R.id.menu_tool_201, R.id.menu_tool_102, R.id.menu_tool_303};
        String[] features = {"202", "201", "102", "303"};
        for (int i = 0; i < tools.length; i++) {
            Intent gallery = click(home, tools[i]);
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(features[i], gallery.getStringExtra("feature"));
        }
        assertEquals(ElmeToIntroActivity.class.getName(), click(home, R.id.menu_ai_enhance).getComponent().getClassName());
        // subscribe and sources are parallel as well: the three pro buttons must send the val_pro
        // string as source and ad_remove the val_remove_ads string, compared as resolved text
        // rather than resource ids.
        int[] subscribe = {R.id.menu_pro, R.id.btn_pro_top, R.id.btn_pro_banner, R.id.ad_remove};
        int[] sources = {R.string.val_pro, R.string.val_pro, R.string.val_pro, R.string.val_remove_ads};
        for (int i = 0; i < subscribe.length; i++) {
            Intent offer = click(home, subscribe[i]);
            assertEquals(SubscribeNewActivity.class.getName(), offer.getComponent().getClassName());
            assertEquals(home.getString(sources[i]), offer.getStringExtra("source"));
        }
    }

    @Test
    public void backAsksThenExits() {
        Device.prepare();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        // onBackPressed alone must not finish the activity; it only brings up the dialog that
        // getLatestAlertDialog returns, whose message must equal app_exit.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.app_exit), shadowOf(exit).getMessage().toString());

        // Only the positive button ends the activity, and isFinishing is checked after one
        // Device.run step so the click's work has run.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run(1);
        assertTrue(home.isFinishing());
    }

    /**
     * Clicks the view with that id, runs one Device step and returns the next screen's intent;
     * callers dereference the result at once, so a button that opens nothing fails the test there
     * instead of at an assertion.
     */
    private static Intent click(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        Device.run(1);
        return Device.nextScreen();
    }
}
