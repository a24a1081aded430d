package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalsario.video.activity.VideoUnlockActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.trim.TrimVideoNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.config.StorageConfig;

/**
 * The unlock clip, opened by a trim longer than the free 20 s: its countdown, and the trim going on once the clip
 * has played to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class UnlockTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void theClipPlayedToTheEndOfTheCountdownUnlocksTheLongTrim() throws InterruptedException {
        TrimVideoNewActivity trim = longTrimAsksToUnlock(15_000);
        Intent open = Device.nextScreen();
        assertEquals(VideoUnlockActivity.class.getName(), open.getComponent().getClassName());
        VideoUnlockActivity unlock = Robolectric.buildActivity(VideoUnlockActivity.class, open).setup().get();
        TextView button = unlock.findViewById(R.id.countdownLabel);
        // The countdown starts once the player has prepared the clip, on its own thread.
        Device.waitFor(() -> button.getText().length() > 0);

        Device.run(5);
        assertFalse(button.isEnabled());
        // About 10 s are left; where the player's start falls within the first second depends on the machine's load.
        assertTrue(button.getText().toString().matches("(9|10)s"));
        Device.run(11);

        assertEquals("I understand", button.getText().toString());
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        shadowOf(trim).receiveResult(open, Activity.RESULT_OK, null);
        Intent editor = Media.awaitNextScreen();
        assertEquals(VideoMakeupActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(StorageConfig.trimmedVideoPath, editor.getStringExtra("videoPath"));
    }

    @Test
    public void leavingBeforeTheClipEndsUnlocksNothing() throws InterruptedException {
        TrimVideoNewActivity trim = longTrimAsksToUnlock(30_000);
        Intent open = Device.nextScreen();
        VideoUnlockActivity unlock = Robolectric.buildActivity(VideoUnlockActivity.class, open).setup().get();
        TextView button = unlock.findViewById(R.id.countdownLabel);
        // The countdown starts once the player has prepared the clip, on its own thread.
        Device.waitFor(() -> button.getText().length() > 0);
        Device.run(16);
        assertTrue(button.isEnabled());

        button.performClick();

        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());
        shadowOf(trim).receiveResult(open, Activity.RESULT_CANCELED, null);
        Device.run(2);
        assertNull(Device.nextScreen());
        assertFalse(trim.isFinishing());
    }

    /** A trim of the whole 30 s clip by a user who has not paid: the option to unlock is taken. */
    private static TrimVideoNewActivity longTrimAsksToUnlock(int clipMs) {
        Device.prepare();
        TrimVideoNewActivity trim = Media.longTrimFromHome(clipMs);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.option1_layout).performClick();
        Device.run(1);
        return trim;
    }
}
