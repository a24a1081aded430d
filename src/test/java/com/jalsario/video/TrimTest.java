/*
 * Drives the trim screen under Robolectric with the media shadows. Each test prepares the device
 * and media, seeds a 30 s video in the gallery, grants storage and opens the trim from Home, then
 * checks one path. The first test exports the default range and follows the intent to the editor.
 * The second reports full external storage through ShadowStatFs, so the export stops with a toast.
 * The third drags the right handle to both duration limits and checks that play goes back to the
 * range's start.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.trim.RangeSliderBar;
import com.jalsario.video.trim.TrimVideoNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.config.StorageConfig;

/** The trim screen, opened by a gallery pick from Home: the range over the clip, its preview and its export. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class TrimTest {

    // Runs after every test, pass or fail, so state set up through Device.prepare and
    // Media.prepare does not carry into the next test.
    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void exportsTheFreeRangeAndOpensTheEditorWithIt() {
        Device.prepare();
        Media.prepare();
        Media.addVideo("Trips", "beach.mp4", 30000, 200);
        Media.grantStorage();
        TrimVideoNewActivity trim = Media.trimFromHome();

        assertEquals(8, ((RecyclerView) trim.findViewById(R.id.thumbnail_list)).getAdapter().getItemCount());
        RangeSliderBar range = trim.findViewById(R.id.seek_bar);
        assertEquals(0, range.getLeftIndex());
        // Indices are in milliseconds: the range opens at 0 to 20000, the free 20 s of the 30 s
        // clip.
        assertEquals(20000, range.getRightIndex());
        // start_trim stays GONE while the range is within the free 20 s; the third test shows it
        // once the range covers the whole clip.
        assertEquals(View.GONE, trim.findViewById(R.id.start_trim).getVisibility());

        Media.tap(trim, "Done");
        Intent editor = Media.awaitNextScreen();

        assertEquals(VideoMakeupActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(StorageConfig.trimmedVideoPath, editor.getStringExtra("videoPath"));
        assertTrue(new File(StorageConfig.trimmedVideoPath).length() > 0);
        // A finished export leaves no temp file behind.
        assertFalse(new File(StorageConfig.trimmedTempPath).exists());
        assertTrue(trim.isFinishing());
    }

    @Test
    public void withoutFreeStorageTheRangeIsNotExported() {
        Device.prepare();
        Media.prepare();
        Media.addVideo("Trips", "beach.mp4", 30000, 200);
        Media.grantStorage();
        TrimVideoNewActivity trim = Media.trimFromHome();
        // Registered after the trim opened, with 1,000,000 blocks and none free or available, so
        // the free-space check made on Done finds no room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 0, 0);

        Media.tap(trim, "Done");
        // Lets the failed export post its toast before the asserts read it.
        Device.run(2);

        assertEquals("Not enough free storage for this video", ShadowToast.getTextOfLatestToast());
        assertNull(Device.nextScreen());
        assertFalse(new File(StorageConfig.trimmedTempPath).exists());
    }

    @Test
    public void rangeKeepsItsDurationLimitsAndPlayRestartsAtItsStart() {
        Device.prepare();
        Media.prepare();
        Media.addVideo("Trips", "beach.mp4", 30000, 200);
        Media.grantStorage();
        TrimVideoNewActivity trim = Media.trimFromHome();
        ImageView play = trim.findViewById(R.id.play_switch);
        // The preview starts on its own, so the test waits for the play icon before it drags.
        Media.waitFor(() -> Media.icon(play) == R.drawable.ic_play_white_24dp);
        assertEquals("the preview played the 1 s clip to its end", R.drawable.ic_play_white_24dp, Media.icon(play));
        RangeSliderBar range = trim.findViewById(R.id.seek_bar);

        // Handle 1 is the right one; dragging it a full bar width right clamps it at the clip's
        // end.
        Media.drag(range, 1, range.getWidth());
        assertEquals("the whole clip, under the 20 min cap", 30000, range.getRightIndex());
        assertEquals(View.VISIBLE, trim.findViewById(R.id.start_trim).getVisibility());

        // The same drag to the left clamps at the 1000 ms minimum, not at the left handle.
        Media.drag(range, 1, -range.getWidth());
        assertEquals("at least 1 s", 1000, range.getRightIndex());

        // The range is now 0 to 1000 ms and the preview stopped past that end, so play must seek
        // back to the start; the pause icon shows that playback resumed.
        play.performClick();
        Media.waitFor(() -> Media.icon(play) == R.drawable.ic_pause_white_24dp);
        assertEquals("past the range's end, play starts again at its start",
                R.drawable.ic_pause_white_24dp, Media.icon(play));
    }
}
