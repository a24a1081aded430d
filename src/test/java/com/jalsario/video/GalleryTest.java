/*
 * Drives GalleryActivity under Robolectric with Media.Extractor and Media.Descriptors as shadows.
 * Each test calls Device.prepare and Media.prepare, adds videos or images with Media.addVideo or
 * Media.addImage (which return the stored path), grants storage or leaves it withheld, and opens
 * the gallery. It then checks the permission prompt, folder grouping and ordering, and the intent
 * or activity result a pick produces. Device.reset runs after each test.
 */
package com.jalsario.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.feature.ai.visual.ElmeToTrimActivity;
import com.jalsario.video.trim.TrimVideoNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import media.MediaFolder;
import media.MediaItem;

/** The gallery, opened from Home: storage permission, the media store's videos by folder, picking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class GalleryTest {

    // Runs after every test, pass or fail, so Device.reset always follows.
    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void refusedStorageShowsAPromptThatLeadsToSettingsAndAGrantShowsTheVideos() {
        // Storage is not granted before the gallery opens, so it has to ask for it.
        Device.prepare();
        Media.prepare();
        Media.addVideo("Trips", "beach.mp4", 30000, 200);
        GalleryActivity gallery = Media.galleryFromHome();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        // The request names exactly these three media permissions, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, request.requestedPermissions);

        // All three answers are denials; the prompt replaces both the grid and the folder bar.
        int denied = PackageManager.PERMISSION_DENIED;
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{denied, denied, denied});
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.permission_layout).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.media_list).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.ll_folder_bar).getVisibility());

        gallery.findViewById(R.id.tv_tip_change).performClick();
        // The settings screen is started on the application, so its intent is read from the
        // application's shadow; its data is a package: URI.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jalsario.video", settings.getDataString());

        // The grant is made before the granted results are delivered, so the grant state and the
        // reported results agree.
        Media.grantStorage();
        int granted = PackageManager.PERMISSION_GRANTED;
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted, granted});
        GridView grid = gallery.findViewById(R.id.media_list);
        // The grid is not filled when the callback returns, so Media.waitFor polls until it has
        // items; one video was added, so one is expected.
        Media.waitFor(() -> grid.getCount() > 0);
        assertEquals(1, grid.getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(gallery.findViewById(R.id.permission_layout).isShown());
    }

    @Test
    public void showsTheStoresVideosByFolderCameraFirstAndSwitchesFolders() {
        Device.prepare();
        Media.prepare();
        // Five files are added, but only three are expected in the grid: blink.mp4 and old.avi are
        // left out.
        String beach = Media.addVideo("Trips", "beach.mp4", 30000, 300);
        String hills = Media.addVideo("Trips", "hills.mp4", 8000, 100);
        String cat = Media.addVideo("Camera", "cat.mp4", 5000, 200);
        Media.addVideo("Trips", "blink.mp4", 900, 400);
        Media.addVideo("Trips", "old.avi", 9000, 500);
        Media.grantStorage();
        GalleryActivity gallery = Media.galleryFromHome();

        GridView grid = gallery.findViewById(R.id.media_list);
        TextView folderName = gallery.findViewById(R.id.tv_folder);
        assertEquals("Recent", folderName.getText().toString());
        // The default Recent view lists beach, cat and hills in exactly this order.
        assertEquals(List.of(beach, cat, hills), paths(grid));

        ListView folders = gallery.findViewById(R.id.sub_folder_list);
        // The folder list stays hidden until the folder bar is clicked.
        assertEquals(View.GONE, gallery.findViewById(R.id.sub_folder_rl).getVisibility());
        gallery.findViewById(R.id.ll_folder_bar).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.sub_folder_rl).getVisibility());
        // Three entries; Camera sits at position 1, ahead of Trips at 2.
        assertEquals(3, folders.getCount());
        assertEquals("Camera", ((MediaFolder) folders.getItemAtPosition(1)).getName());

        // Clicking position 2 selects Trips: its name replaces Recent, only its two listed videos
        // remain, and the folder list hides again.
        folders.performItemClick(null, 2, 2);
        assertEquals("Trips", folderName.getText().toString());
        assertEquals(List.of(beach, hills), paths(grid));
        assertEquals(View.GONE, gallery.findViewById(R.id.sub_folder_rl).getVisibility());
    }

    @Test
    public void pickingAVideoOpensTrimWithItsMediaInfo() {
        Device.prepare();
        Media.prepare();
        String beach = Media.addVideo("Trips", "beach.mp4", 30000, 200);
        Media.grantStorage();
        GalleryActivity gallery = Media.galleryFromHome();

        GridView grid = gallery.findViewById(R.id.media_list);
        // Picks the first grid item; one Device.run then lets the screen change go through.
        grid.performItemClick(null, 0, 0);
        Device.run(1);

        // The trim screen receives the path and the 30000 duration both as plain extras and inside
        // a serializable MediaItem.
        Intent trim = Device.nextScreen();
        assertEquals(TrimVideoNewActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(beach, trim.getStringExtra("videoPath"));
        assertEquals(30000, trim.getLongExtra("duration", 0));
        MediaItem info = (MediaItem) trim.getSerializableExtra("mediaInfo");
        assertEquals(beach, info.getDataPath());
        assertEquals(30000, info.getDuration());
    }

    @Test
    public void aPickForAiEnhanceOpensItsTrim() {
        Device.prepare();
        Media.prepare();
        String beach = Media.addVideo("Trips", "beach.mp4", 30000, 200);
        Media.grantStorage();
        // A from-where extra of 11 sends the same pick to ElmeToTrimActivity instead of the usual
        // trim screen.
        GalleryActivity gallery = Media.openGallery(new Intent(RuntimeEnvironment.getApplication(),
                GalleryActivity.class).putExtra("extra_from_where", 11));

        ((GridView) gallery.findViewById(R.id.media_list)).performItemClick(null, 0, 0);
        Device.run(1);

        Intent trim = Device.nextScreen();
        assertEquals(ElmeToTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(beach, trim.getStringExtra("videoPath"));
        assertEquals(30000, trim.getLongExtra("duration", 0));
    }

    @Test
    public void imageModeReturnsThePickedImage() {
        Device.prepare();
        Media.prepare();
        String photo = Media.addImage("Camera", "photo.png", 100);
        Media.grantStorage();
        // A type extra of 1 puts the gallery in image mode, where a pick ends the screen with a
        // result instead of opening another one.
        GalleryActivity gallery = Media.openGallery(new Intent(RuntimeEnvironment.getApplication(),
                GalleryActivity.class).putExtra("type", 1));

        ((GridView) gallery.findViewById(R.id.media_list)).performItemClick(null, 0, 0);

        // No Device.run is called here, so the result and the finish are set during the click
        // itself.
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(photo, shadowOf(gallery).getResultIntent().getStringExtra("extra_file_name"));
    }

    // Reads each grid item's data path in adapter order; an empty grid gives an empty list.
    private static List<String> paths(GridView grid) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            paths.add(((MediaItem) grid.getItemAtPosition(i)).getDataPath());
        }
        return paths;
    }
}
