/*
 * Checks that the trim route, launched from the home screen, opens the old trim screen for a 30000
 * ms video. It then checks that tapping Done writes a trimmed file and opens the makeup editor
 * with that file's path. The test moves from the route's launch intent, to a trim activity built
 * from that intent, to the next screen started by the export, and it waits at each step before
 * asserting.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.activity.TrimVideoActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.RouteNavigator;
import com.jalsario.video.trim.RangeSliderBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.config.StorageConfig;

/** The old trim screen keeps its route: it trims through its progress listener and export callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class OldTrimTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test, whether it passed or failed, so the next test starts from
        // whatever Device.reset restores.
        Device.reset();
    }

    @Test
    public void itsRouteOpensItAndItsExportOpensTheEditor() {
        Device.prepare();
        Media.prepare();
        // Adds a 30000 ms video to a "Trips" album, and the returned path is the one put into the
        // route below.
        String beach = Media.addVideo("Trips", "beach.mp4", 30000, 200);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();

        // The duration extra matches the 30000 given to addVideo, so the trim screen sees the same
        // length the media source reports.
        new RouteNavigator.PostcardBuilder("/feature/makeup/trim").putString("videoPath", beach)
                .putString("videoId", "1").putLong("duration", 30000).build().launch(home);
        Device.run(1);
        // The launch is checked through the intent it started, and that same intent then builds
        // the trim activity, so its extras arrive exactly as the route set them.
        Intent open = Device.nextScreen();
        assertEquals(TrimVideoActivity.class.getName(), open.getComponent().getClassName());
        TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, open).setup().get();
        RecyclerView strip = trim.findViewById(R.id.videoThumbnail);
        // The thumbnail strip fills in later, so the test waits for eight items before asserting
        // the count.
        Media.waitFor(() -> strip.getAdapter().getItemCount() == 8);
        assertEquals(8, strip.getAdapter().getItemCount());
        // For this 30000 ms video the right handle starts at 20000, not at the full length.
        assertEquals(20000, ((RangeSliderBar) trim.findViewById(R.id.rangeSlider)).getRightIndex());

        Media.tap(trim, "Done");
        // The export ends later than the tap, so the test waits for the next screen instead of
        // reading it at once.
        Intent editor = Media.awaitNextScreen();

        assertEquals(VideoMakeupActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(StorageConfig.trimmedVideoPath, editor.getStringExtra("videoPath"));
        // A non-empty file at the trimmed path shows the export really wrote its output before the
        // editor opened.
        assertTrue(new File(StorageConfig.trimmedVideoPath).length() > 0);
        assertTrue(trim.isFinishing());
    }
}
