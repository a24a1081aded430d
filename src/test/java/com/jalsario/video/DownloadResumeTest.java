package com.jalsario.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SelneTix.tools.Md5Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.PathConfig;
import app.help2.HelpVideoView;
import dispatch.DownloadDispatcher;
import download.UrlProgress;
import downloader.DownloadManager;
import events.DownloadResult;

/**
 * A file of 5 MB or more downloads in two chunks, each writing its own part of one file and keeping in a record
 * how far it got. A download that stops (its mission is stopped) is taken up again after the app restarts: while the
 * server's file has the length the download engine last saw, each chunk goes on from where its record says it got,
 * and what it had already fetched is not fetched again; a file whose length changed is fetched anew. The file is a
 * help video (HelpVideoView, as the app's start preloads them), made at test time in the local server's files.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadResumeTest {
    private static final String NAME = "help_resume_test.mp4";
    private static final int SIX_MB = 6 << 20;

    private final File served = new File("stubs/server/data/files/" + NAME);
    private final AtomicBoolean stopAtFirstProgress = new AtomicBoolean(true);
    private volatile DownloadResult result;
    private String url;
    private String fileName;

    @Subscribe
    public void onProgress(UrlProgress progress) {
        // Posted on the chunk's own thread: the mission is stopped before that chunk reads on.
        if (url.equals(progress.url) && stopAtFirstProgress.getAndSet(false)) {
            DownloadManager.getInstance().getMission(fileName).stop();
        }
    }

    @Subscribe
    public void onResult(DownloadResult result) {
        if (fileName.equals(result.key)) this.result = result;
    }

    @After
    public void tearDown() throws Exception {
        Files.deleteIfExists(served.toPath());
        // The help folder's path is fixed once per process, so the next test would find this download there.
        for (String suffix : new String[] {"", ".p365", ".r365"}) {
            Files.deleteIfExists(new File(PathConfig.helpDir, fileName + ".mp4" + suffix).toPath());
        }
        Device.reset();
    }

    @Test
    public void aStoppedDownloadGoesOnFromItsRecordAfterARestart() throws Exception {
        byte[] bytes = serve(SIX_MB, 1);
        byte[] expected = stopAndRestart(bytes);

        assertTrue(String.valueOf(result.error), result.success);
        assertArrayEquals("the parts the record gave as fetched are kept as they were", expected, downloaded());
        assertFalse(record().exists());
    }

    @Test
    public void aFileWhoseLengthChangedIsFetchedAnewAfterARestart() throws Exception {
        serve(SIX_MB, 1);
        byte[] changed = new byte[SIX_MB - 100_000];
        new Random(2).nextBytes(changed);
        stopAndRestart(changed);

        assertTrue(String.valueOf(result.error), result.success);
        assertArrayEquals(changed, downloaded());
    }

    /**
     * Starts the download, stops it at its first progress, checks its record, restarts the app, then marks the parts
     * the record gives as fetched in the partial file, lets the server serve {@code next} and starts the download
     * again, until it ends. Returns the file's bytes with those parts marked.
     */
    private byte[] stopAndRestart(byte[] next) throws Exception {
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();
        url = System.getProperty("app.server") + "/files/" + NAME;
        fileName = "help_" + Md5Utils.md5(url);
        EventBus.getDefault().register(this);
        HelpVideoView.showHelp(url);
        Device.waitFor(() -> !stopAtFirstProgress.get() && idle());
        assertFalse("the download was stopped before it ended", new File(PathConfig.helpDir, fileName + ".mp4").exists());

        byte[] marked = Files.readAllBytes(served.toPath());
        boolean partly = false;
        try (RandomAccessFile record = new RandomAccessFile(record(), "r");
             RandomAccessFile part = new RandomAccessFile(new File(PathConfig.helpDir, fileName + ".mp4.p365"), "rw")) {
            for (int chunk = 0; chunk < 2; chunk++) {
                long from = (long) chunk * (SIX_MB / 2);
                long at = record.readLong();
                long end = record.readLong();
                assertEquals(chunk == 0 ? SIX_MB / 2 : SIX_MB, end);
                partly |= at > from && at < end;
                byte[] mark = new byte[(int) (at - from)];
                part.seek(from);
                part.write(mark);
                System.arraycopy(mark, 0, marked, (int) from, mark.length);
            }
        }
        assertTrue("a chunk stopped part of the way", partly);

        Device.restart();
        EventBus.getDefault().register(this);
        Files.write(served.toPath(), next);
        HelpVideoView.showHelp(url);
        Device.waitFor(() -> result != null);
        return marked;
    }

    private byte[] serve(int length, long seed) throws Exception {
        byte[] bytes = new byte[length];
        new Random(seed).nextBytes(bytes);
        Files.write(served.toPath(), bytes);
        return bytes;
    }

    private byte[] downloaded() throws Exception {
        return Files.readAllBytes(new File(PathConfig.helpDir, fileName + ".mp4").toPath());
    }

    private File record() {
        return new File(PathConfig.helpDir, fileName + ".mp4.r365");
    }

    /** No chunk of the download engine runs. */
    private boolean idle() {
        ThreadPoolExecutor chunks = ReflectionHelpers.getField(DownloadDispatcher.getInstance(), "chunkExecutor");
        return chunks.getActiveCount() == 0;
    }
}
