/*
 * Drives one frame-pack download through FrameDataManager.downloadItems and watches EventBus for
 * how it ends. start prepares the device and local server, resets the per-process singletons and
 * registers an Events recorder whose missions set is handed to the download call. Device.waitFor
 * then idles the main looper until a matching event arrives. Each test checks the posted events
 * and what DownloadPaths finds on disk for the item.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalsario.video.feature.common.bean.ItemData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.content.FrameDataManager;
import download2.DownloadPaths;
import events.DownloadErrorEvent;
import events.DownloadResult;

/**
 * A content pack (a frame here) downloads over HTTPS from the local server through the app's download engine (a
 * mission of chunked, resumable tasks), ends in the mission's result event, and is then unzipped and found in its
 * folder; a file missing on the server ends in the error events.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentDownloadTest {

    /** Records the download events the app posts for the missions whose keys it holds. */
    public static final class Events {
        /**
         * Concurrent collections, since the download engine may post from its own threads while
         * the test thread polls posted.
         */
        final Set<String> missions = ConcurrentHashMap.newKeySet();
        final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onResult(DownloadResult result) {
            if (missions.contains(result.key)) posted.add(result);
        }

        @Subscribe
        public void onError(DownloadErrorEvent error) {
            // The error carries a uuid rather than a key, so it is turned into a string to match
            // the mission keys.
            if (missions.contains(String.valueOf(error.uuid))) posted.add(error);
        }
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void aFramePackDownloadsUnzipsAndIsFoundInItsFolder() throws Exception {
        Events events = start();
        ItemData frame = frame(501, "frame_501.zip");
        assertFalse(DownloadPaths.isItemDownloaded(frame, "frame"));

        FrameDataManager.downloadItems(List.of(frame), events.missions, "frame", true);
        // waitFor gives up silently after about 10 s, so the size check below is what fails when
        // no event came.
        Device.waitFor(() -> !events.posted.isEmpty());

        assertEquals(1, events.posted.size());
        DownloadResult result = (DownloadResult) events.posted.get(0);
        assertTrue(String.valueOf(result.error), result.success);
        assertTrue(DownloadPaths.isItemDownloaded(frame, "frame"));
        File folder = new File(DownloadPaths.getItemFolderPath(frame, "frame"));
        assertTrue(new File(folder, "501.png").isFile());
        assertTrue(new File(folder, "501.json").isFile());
        // The pack is only counted as downloaded once unzipped, so a leftover zip would mean the
        // unzip step did not finish.
        assertFalse("the zip is removed once unzipped", new File(DownloadPaths.getItemFilePath(frame, "frame")).exists());
    }

    @Test
    public void aFileMissingOnTheServerEndsInTheErrorEvents() throws Exception {
        Events events = start();
        ItemData frame = frame(502, "frame_502.zip");

        FrameDataManager.downloadItems(List.of(frame), events.missions, "frame", true);
        // Waits for the error event itself; a failed result may arrive too, and the loop requires
        // every posted event to carry an error.
        Device.waitFor(() -> events.posted.stream().anyMatch(DownloadErrorEvent.class::isInstance));

        for (Object event : events.posted) {
            if (event instanceof DownloadResult) {
                assertFalse(((DownloadResult) event).success);
                assertNotNull(((DownloadResult) event).error);
            } else {
                assertNotNull(((DownloadErrorEvent) event).error);
            }
        }
        assertTrue(events.posted.stream().anyMatch(DownloadResult.class::isInstance));
        assertFalse(DownloadPaths.isItemDownloaded(frame, "frame"));
    }

    @Test
    public void aBackgroundNeitherDownloadedNorBundledIsNotFound() throws Exception {
        start();
        assertFalse(DownloadPaths.isDownloadedByName("503", "background_503.zip", "ReplaceBackground"));
    }

    private static Events start() throws ReflectiveOperationException {
        Device.prepare();
        // The reset must come before the Application starts, since it clears EventBus's default
        // instance, which the app installs once per process.
        Device.reset();
        RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    private static ItemData frame(int id, String file) {
        ItemData frame = new ItemData();
        frame.id = id;
        // Relies on the app.server property holding the local server's address; if it is unset,
        // the URL starts with "null".
        frame.fileUrl = System.getProperty("app.server") + "/files/" + file;
        return frame;
    }
}
