/*
 * Drives the share screen under Robolectric and checks its choices, save and share exports, the
 * subscribe-or-ad gates for HD and for the watermark, and how the mux thread is cancelled.
 * openShare is the common setup: it registers an H.264 codec that copies its input to its output,
 * copies the clip into the app's files folder, describes that copy to the extractor, and waits for
 * ads, the player and a resolution choice. exportSession reaches the screen's controller through
 * its Kotlin lazy field. finishRecording writes the recording file and then fires the engine's
 * frame listeners. Screens that the app starts are taken in order with Device.nextScreen and
 * answered with receiveResult, which is how the subscribe and unlock outcomes come back.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.jalsario.video.activity.VideoUnlockActivity;
import com.jalsario.video.activity.share.ShareActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.admob.AdmobManager;
import app.config.PathConfig;
import app.config.StorageConfig;
import app.feature.SettingsPrefs;
import app.makeup.MakeupController;
import app.video.playback.PlaybackController;
import gl.render.SizeListener;
import kotlin.Lazy;
import session.NRecord;

/**
 * The share screen, opened as the editor's Save opens it: with the edited video's path. Robolectric decodes
 * nothing, so its extractor and codecs are told what the clip (the repo's 90x160 H.264 MP4) holds; the engine's
 * GL recording does not run here, so a test that saves hands the engine's own "recording finished" report on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A relative path resolves against the process's working directory, so the tests expect to run
     * where src/main/res exists.
     */
    static final File CLIP = new File("src/main/res/raw/bg_video.mp4");

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /**
     * The extractor track, the codec capabilities and the muxer all use this format, so they
     * agree: 90x160 AVC, a duration of 1,000,000 microseconds (one second) and 30 fps.
     */
    static MediaFormat videoFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 90, 160);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        return format;
    }

    /** The device's H.264 decoder and encoder; the file at path holds the clip's video. */
    static void describe(String path) throws IOException {
        // The track is keyed by the path's data source, so a later setDataSource with the same
        // path string, e.g. "mux.mp4", gets it; its samples are the clip file's bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), videoFormat(), Files.readAllBytes(CLIP.toPath()));
    }

    static ShareActivity openShare() throws Exception {
        Device.prepare();
        // A decoder named "avc" with a flexible YUV 4:2:0 color format; adding it to the codec
        // list lets a lookup by this video format find it.
        MediaCodecInfo avc = MediaCodecInfoBuilder.newBuilder().setName("avc").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(videoFormat()).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build();
        ShadowMediaCodecList.addCodec(avc);
        // Input and output buffers of 64 * 1024 = 65536 bytes each, and a processor that copies
        // input bytes to output unchanged; one config serves as both decoder and encoder.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // REPLACE_EXISTING makes a second call overwrite the earlier copy instead of throwing
        // FileAlreadyExistsException.
        Files.copy(CLIP.toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        describe(clip.getPath());
        RuntimeEnvironment.getApplication();
        // Ads must have finished initializing before the screen is built.
        Device.waitFor(() -> AdmobManager.initialized);
        // The screen reads the video to open from the "videoPath" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("videoPath", clip.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Device.run(1);
        // A process whose first screen is not the launcher shows the splash over it (the app's re-entry rule, whether
        // it shows depends on what ran before); it closes, so the screen's next result is its own.
        closeScreens(share, Activity.RESULT_CANCELED);
        // The player is made and opens the video on the app's background thread.
        Device.waitFor(() -> PlaybackController.getInstance().getPlayer() != null
                && PlaybackController.getInstance().getPlayer().source != null);
        // Then the screen picks its resolution from the video's facts, posted back to the main thread.
        Device.waitFor(() -> share.findViewById(R.id.share_resolution_720).isSelected()
                || share.findViewById(R.id.share_resolution_1080).isSelected());
        return share;
    }

    /** The screens that share started close with resultCode, as the phone returns them: first started, first answered. */
    static void closeScreens(ShareActivity share, int resultCode) {
        // Answers every started screen until nextScreen returns null, in the order they were
        // started; the run step after the loop lets the result handlers finish.
        for (Intent screen = Device.nextScreen(); screen != null; screen = Device.nextScreen()) {
            shadowOf(share).receiveResult(screen, resultCode, null);
        }
        Device.run(1);
    }

    /** The screen's export (record) session. */
    static MakeupController exportSession(ShareActivity share) throws ReflectiveOperationException {
        // Kotlin keeps a "by lazy" property in a field named "<property>$delegate"; getValue
        // creates the controller if nothing has read it yet.
        java.lang.reflect.Field field = ShareActivity.class.getDeclaredField("editorController$delegate");
        field.setAccessible(true);
        return (MakeupController) ((Lazy<?>) field.get(share)).getValue();
    }

    /** The last Subscribe-or-ad dialog shown. */
    static Dialog upgradeDialog() {
        // Keeps overwriting found, so the last matching dialog wins; it returns null when none has
        // been shown, and a caller's findViewById then throws NullPointerException.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.option1_layout) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Ends the export session's recording as the engine does: its file written, then its "finished" report. */
    static void finishRecording(ShareActivity share) throws Exception {
        Media.prepare();
        // The file is copied to recordVideoPath before the report is sent, so the handling that
        // follows finds a complete file.
        Files.copy(CLIP.toPath(), new File(PathConfig.recordVideoPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        exportSession(share).engine.notifyFrameListeners(1000, -1);
    }

    /** The file that the app asked the media scanner to add to the media store. */
    static File scannedFile() {
        // findFirst().get() throws NoSuchElementException when no scan broadcast was sent, which
        // fails the calling test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        return new File(scan.getData().getPath());
    }

    /** Takes the upgrade dialog's rewarded ad: the ad stand-in has none, so the unlock page opens instead. */
    static Intent takeTheAdOffer() throws InterruptedException {
        upgradeDialog().findViewById(R.id.option1_layout).performClick();
        // The unlock screen is started after the click rather than during it, so the test waits
        // for a started activity before taking it.
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent unlock = Device.nextScreen();
        assertEquals(VideoUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        return unlock;
    }

    static PopupWindow progressPopup() {
        // Returns the latest popup window, or null if none has been shown, hence the null check on
        // the HD path.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensWithTheVideoAndTakesResolutionAudioAndAdvancedChoices() throws Exception {
        ShareActivity share = openShare();

        // The player opened the copy in the files folder, not the repo's clip.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath(),
                PlaybackController.getInstance().getPlayer().source.path);
        // An unpaid user starts on 720.
        assertTrue(share.findViewById(R.id.share_resolution_720).isSelected());
        // The screen itself lets anyone pick 1080; the gate comes at save, as the HD test shows.
        share.findViewById(R.id.share_resolution_1080).performClick();
        assertTrue(share.findViewById(R.id.share_resolution_1080).isSelected());
        assertFalse(share.findViewById(R.id.share_resolution_720).isSelected());

        // The first click turns audio off with volume 0 and a toast; the second restores audio
        // with volume 1.
        share.findViewById(R.id.share_audio_button).performClick();
        Device.run(1);
        assertFalse(NRecord.getInstance().isAudioEnabled());
        assertEquals(0f, NRecord.getInstance().getVolume(), 0f);
        assertEquals("Audio off", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_audio_button).performClick();
        Device.run(1);
        assertTrue(NRecord.getInstance().isAudioEnabled());
        assertEquals(1f, NRecord.getInstance().getVolume(), 0f);

        share.findViewById(R.id.share_advanced).performClick();
        AlertDialog advanced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(advanced.findViewById(R.id.advanced_720).isSelected());
        // Picking 480 and 24 fps and then OK closes the dialog and stores the choices: the bitrate
        // setting reads 1 and the fps setting reads 24.
        advanced.findViewById(R.id.advanced_480).performClick();
        advanced.findViewById(R.id.advanced_fps_24).performClick();
        advanced.findViewById(R.id.advanced_ok).performClick();
        assertFalse(advanced.isShowing());
        assertEquals(1, SettingsPrefs.getAdvanceBitrate());
        assertEquals(24, SettingsPrefs.getAdvanceFps());

        // 1080 or 60 fps are for subscribers: the subscription opens, the settings stay.
        share.findViewById(R.id.share_advanced).performClick();
        advanced = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog stays open and the stored bitrate is still 1 from the earlier choice, while
        // the subscription screen is started.
        advanced.findViewById(R.id.advanced_1080).performClick();
        advanced.findViewById(R.id.advanced_ok).performClick();
        Device.run(1);
        assertTrue(advanced.isShowing());
        assertEquals(SubscribeNewActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        assertEquals(1, SettingsPrefs.getAdvanceBitrate());
    }

    @Test
    public void saveShowsItsProgressAndCanBeCancelled() throws Exception {
        ShareActivity share = openShare();

        // Save shows the progress popup and the record layout together.
        share.findViewById(R.id.share_save).performClick();
        Device.run(1);
        assertTrue(progressPopup().isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_record_layout).getVisibility());

        // Back on the progress popup cancels the export.
        progressPopup().dismiss();
        Device.run(1);
        assertEquals(View.GONE, share.findViewById(R.id.share_record_layout).getVisibility());
        assertFalse(exportSession(share).engine.isRecording());
    }

    @Test
    public void hdAsksForSubscribeOrARewardedAdAndTheAdlessBranchOpensUnlock() throws Exception {
        ShareActivity share = openShare();
        // With 1080 chosen, save shows the upgrade dialog instead of starting an export.
        share.findViewById(R.id.share_resolution_1080).performClick();

        share.findViewById(R.id.share_save).performClick();
        Device.run(1);
        Dialog upgrade = upgradeDialog();
        assertTrue(upgrade.isShowing());
        // option2 is the subscribe choice.
        upgrade.findViewById(R.id.option2_layout).performClick();
        Device.run(1);
        Intent subscribe = Device.nextScreen();
        assertEquals(SubscribeNewActivity.class.getName(), subscribe.getComponent().getClassName());
        // Back from Subscribe unpaid: no export.
        shadowOf(share).receiveResult(subscribe, Activity.RESULT_CANCELED, null);
        Device.run(1);
        // progressPopup may be null here, since no popup may have been shown yet.
        assertFalse(progressPopup() != null && progressPopup().isShowing());

        // Saving again brings the dialog back, this time for the ad choice.
        share.findViewById(R.id.share_save).performClick();
        Device.run(1);
        Intent unlock = takeTheAdOffer();
        // Its clip played to the end unlocks HD, and the held-back save exports at 1080.
        shadowOf(share).receiveResult(unlock, Activity.RESULT_OK, null);
        Device.run(1);
        assertTrue(progressPopup().isShowing());
        // The export engine's private outputWidth shows the resolution that the held-back save was
        // started with.
        assertEquals(1080, (int) ReflectionHelpers.getField(exportSession(share).engine, "outputWidth"));
    }

    @Test
    @Config(shadows = {Media.Extractor.class, Media.Descriptors.class, Media.Surfaces.class})
    public void saveExportsTheMp4IntoTheOutputFolderAndAddsItToTheMediaStore() throws Exception {
        ShareActivity share = openShare();

        // With the Media shadows in this test's config, save goes as far as the engine's
        // recording, which finishRecording then completes.
        share.findViewById(R.id.share_save).performClick();
        Device.run(1);
        finishRecording(share);
        // The popup closing marks the end of the save's handling, after which the toast, the scan
        // and the layout are checked.
        Device.waitFor(() -> !progressPopup().isShowing());

        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());
        File saved = scannedFile();
        // The saved file lies directly in the DCIM video folder, ends in .mp4 and is not empty.
        assertEquals(new File(StorageConfig.dcimVideoDir), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".mp4") && saved.length() > 0);
        assertEquals(View.GONE, share.findViewById(R.id.share_record_layout).getVisibility());
    }

    @Test
    @Config(shadows = {Media.Extractor.class, Media.Descriptors.class, Media.Surfaces.class})
    public void shareExportsThenSendsTheSavedFileThroughTheFileProvider() throws Exception {
        // The phone's public folders lie in its external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStorageDirectory(new File(StorageConfig.dcimVideoDir).getParentFile().getParentFile().toPath());
        ShareActivity share = openShare();

        // Share first exports and saves, as save does, and then starts the chooser.
        share.findViewById(R.id.share_share).performClick();
        Device.run(1);
        finishRecording(share);
        Device.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the chooser; the SEND intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // Share also scanned a saved file; its length is compared with what the provider's URI
        // returns.
        File saved = scannedFile();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalsario.video.fileprovider", stream.getAuthority());
        // The bytes read through the content resolver must match the saved file in count, which
        // ties the shared URI to that file.
        try (java.io.InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertEquals(saved.length(), in.readAllBytes().length);
        }
    }

    @Test
    @Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
    public void removingTheWatermarkAsksForSubscribeOrARewardedAd() throws Exception {
        ShareActivity share = openShare();
        java.lang.reflect.Field field = ShareActivity.class.getDeclaredField("playerController$delegate");
        field.setAccessible(true);
        // The preview controller is a separate lazy field from the export controller read by
        // exportSession.
        MakeupController preview = (MakeupController) ((Lazy<?>) field.get(share)).getValue();
        // The preview engine adds the effect with id 3 on a later step, so the test waits for it
        // before reaching its overlay.
        Device.waitFor(() -> preview.engine.findEffect(3) != null);

        // The watermark's remove button, which the engine places over the frames it draws (Robolectric draws none).
        Object overlay = ReflectionHelpers.getField(preview.engine.findEffect(3), "overlay");
        ((SizeListener) ReflectionHelpers.getField(overlay, "sizeListener")).onSizeChanged(3, 1);
        Device.run(1);
        upgradeDialog().findViewById(R.id.option2_layout).performClick();
        Device.run(1);
        Intent subscribe = Device.nextScreen();
        assertEquals(SubscribeNewActivity.class.getName(), subscribe.getComponent().getClassName());
        // The subscribe screen is told, through the "source" extra, that the watermark placement
        // opened it.
        assertEquals(share.getString(R.string.placement_watermark), subscribe.getStringExtra("source"));
        // Back from Subscribe unpaid: the watermark stays.
        shadowOf(share).receiveResult(subscribe, Activity.RESULT_CANCELED, null);
        Device.run(1);
        assertTrue(preview.engine.findEffect(3) != null);

        ((SizeListener) ReflectionHelpers.getField(overlay, "sizeListener")).onSizeChanged(3, 1);
        Device.run(1);
        // Its clip played to the end removes the watermark.
        Intent unlock = takeTheAdOffer();
        shadowOf(share).receiveResult(unlock, Activity.RESULT_OK, null);
        Device.run(1);
        // After RESULT_OK from the unlock screen the preview engine no longer holds effect 3.
        assertEquals(null, preview.engine.findEffect(3));
    }

    /** Robolectric's extractor, whose sample time waits for the test's word: a copy held between its reads. */
    @org.robolectric.annotation.Implements(android.media.MediaExtractor.class)
    public static class HeldExtractor extends ShadowMediaExtractor {
        /**
         * Static latches, set fresh by the test before the thread starts; held counts down on each
         * call, so with a count of 1 it opens on the first read.
         */
        static java.util.concurrent.CountDownLatch held;
        static java.util.concurrent.CountDownLatch go;

        @org.robolectric.annotation.Implementation
        protected long getSampleTime() {
            // Signals that the mux thread is inside a sample read, then blocks it until the test
            // counts down go, and returns a sample time of 0.
            held.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
                // An interrupt during the wait becomes an unchecked exception, which the test's
                // crash handler would record.
                throw new RuntimeException(e);
            }
            return 0;
        }
    }

    @Test
    @Config(shadows = HeldExtractor.class)
    public void cancellingTheMuxWhileItCopiesASampleStopsItWithoutACrash() throws Exception {
        // New latches for each run, since a used latch stays at zero.
        HeldExtractor.held = new java.util.concurrent.CountDownLatch(1);
        HeldExtractor.go = new java.util.concurrent.CountDownLatch(1);
        describe("mux.mp4");
        // The thread's private extractors, muxer and durations are set by reflection, so run reads
        // those fields without opening any real files.
        com.jalsario.video.activity.share.VideoMuxThread mux = new com.jalsario.video.activity.share.VideoMuxThread(null);
        for (String name : new String[]{"firstExtractor", "secondExtractor"}) {
            android.media.MediaExtractor extractor = new android.media.MediaExtractor();
            extractor.setDataSource("mux.mp4");
            // Both extractors read the same described "mux.mp4" track and select track 0.
            extractor.selectTrack(0);
            ReflectionHelpers.setField(mux, name, extractor);
        }
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "muxed.mp4");
        // The muxer has one track of the same video format and is started before the thread begins
        // writing.
        android.media.MediaMuxer muxer = new android.media.MediaMuxer(out.getPath(), android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.addTrack(videoFormat());
        muxer.start();
        ReflectionHelpers.setField(mux, "muxer", muxer);
        // Each input is given 1,000,000 microseconds, matching the described track's duration.
        ReflectionHelpers.setField(mux, "firstDuration", 1_000_000L);
        ReflectionHelpers.setField(mux, "secondDuration", 1_000_000L);
        // Written on the mux thread and read on the test thread, hence a thread-safe list.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        mux.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));

        mux.start();
        // Waits up to 10 seconds until the thread is blocked inside getSampleTime, so cancel lands
        // in the middle of a sample copy.
        assertTrue(HeldExtractor.held.await(10, java.util.concurrent.TimeUnit.SECONDS));
        mux.cancel();
        // Releases the blocked read only after cancel, so the thread resumes with the cancel
        // already in place.
        HeldExtractor.go.countDown();
        // After a join of at most 10 seconds, the thread must have ended and must have thrown
        // nothing.
        mux.join(10_000);
        assertFalse(mux.isAlive());
        assertEquals(java.util.List.of(), crashes);
    }
}
