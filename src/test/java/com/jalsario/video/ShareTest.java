package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalsario.video.activity.share.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.video.playback.PlaybackController;

/** The share screen, opened as the editor's Save opens it: with the edited video's path. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    static ShareActivity openShare() throws Exception {
        Device.prepare();
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.copy(new File("src/main/res/raw/bg_video.mp4").toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("videoPath", clip.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Device.settle();
        return share;
    }

    @Test
    public void opensWithTheVideo() throws Exception {
        ShareActivity share = openShare();
        Device.waitFor(() -> false);
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath(),
                PlaybackController.getInstance().getPlayer().source.path);
        assertTrue(share.findViewById(R.id.share_resolution_720).isSelected());
    }
}
