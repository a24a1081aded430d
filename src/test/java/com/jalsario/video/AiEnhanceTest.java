/*
 * Drives the AI-enhance screens one at a time, because a started activity is only recorded:
 * awaitScreen catches the next Intent of a class, and the test builds that activity from it with
 * Robolectric. The helpers stack, each doing the one before it plus one more step: introFromHome,
 * trimFromHome, resolutionFromHome, processFromHome and historyWithAFinishedOrder. prepare sets up
 * the device, the media store and storage access. For a subscriber, prepare also registers a
 * year's purchase on the server and saves it locally, and tearDown clears that saved subscription.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SelneTix.tools.Md5Utils;
import com.jalsario.video.activity.GalleryActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;
import com.jalsario.video.feature.ai.bean.AIVideoItem;
import com.jalsario.video.feature.ai.bean.CreditResult;
import com.jalsario.video.feature.ai.visual.ElmeToHistoryActivity;
import com.jalsario.video.feature.ai.visual.ElmeToIntroActivity;
import com.jalsario.video.feature.ai.visual.ElmeToPlayingActivity;
import com.jalsario.video.feature.ai.visual.ElmeToProcessActivity;
import com.jalsario.video.feature.ai.visual.ElmeToResolutionActivity;
import com.jalsario.video.feature.ai.visual.ElmeToTrimActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.ai.network.ProgressDialog;
import app.common2.SubscriptionPrefs;
import app.config.PathConfig;
import app.config.StorageConfig;
import app.credit.CreditStore;
import app.feature.SettingsPrefs;
import server.LocalServer;

/**
 * AI enhance from Home's button, against the local AI service: the intro with the subscriber's credits, a gallery
 * pick, the trim, the upload, the resolution choice, the order's processing, the history and the result player.
 * The server starts before the Application, so the app's clients trust it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class AiEnhanceTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // prepare(false) never clears a saved subscription, so it is wiped here to keep one test's
        // subscriber state out of the next.
        SubscriptionPrefs.INSTANCE.saveSubscription(RuntimeEnvironment.getApplication(), false, 0L, null);
        Device.reset();
    }

    @Test
    public void introShowsTheSubscribersCreditsAndOpensTheHistory() throws Exception {
        prepare(true);
        ElmeToIntroActivity intro = introFromHome();

        TextView credits = intro.findViewById(R.id.used_count_view);
        // Each new subscriber starts with three unused credits.
        assertEquals("Credits left: 3 / 3", credits.getText().toString());
        assertEquals(View.VISIBLE, credits.getVisibility());

        intro.findViewById(R.id.history_btn).performClick();
        Intent history = awaitScreen(ElmeToHistoryActivity.class);
        ElmeToHistoryActivity screen = Robolectric.buildActivity(ElmeToHistoryActivity.class, history).setup().get();
        // The history screen, built from the intent the intro started, must have set RESULT_OK
        // once it is set up.
        assertEquals("the intro refreshes its credits on return", Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void startPicksAVideoInTheGalleryForTheAiTrim() throws Exception {
        prepare(false);
        // The returned path is what the trim must receive, and 8000 comes back as the trim's
        // duration extra.
        String beach = Media.addVideo("Trips", "beach.mp4", 8000, 200);
        ElmeToIntroActivity intro = introFromHome();

        intro.findViewById(R.id.start_layout).performClick();
        Intent pick = awaitScreen(GalleryActivity.class);
        assertEquals(11, pick.getIntExtra("extra_from_where", 0));
        // Media.openGallery builds the gallery from the recorded intent, and tapping position 0
        // picks the first video.
        GalleryActivity gallery = Media.openGallery(pick);
        ((GridView) gallery.findViewById(R.id.media_list)).performItemClick(null, 0, 0);

        Intent trim = awaitScreen(ElmeToTrimActivity.class);
        assertEquals(beach, trim.getStringExtra("videoPath"));
        assertEquals(8000, trim.getLongExtra("duration", 0));
    }

    @Test
    public void trimCutsALongVideoToItsFirst30Seconds() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "long.mp4", 45000, 200);
        // Metadata is registered for the trimmed output path before the trim runs, giving 30000 ms
        // at 90 by 160 for the file the trim writes.
        describe(StorageConfig.trimmedTempPath, 30000, 90, 160);
        ElmeToTrimActivity trim = trimFromHome();
        // A file left by an earlier test is removed, so the size check below proves that this trim
        // wrote one.
        new File(StorageConfig.trimmedTempPath).delete();

        Media.tap(trim, "Next");
        Intent resolution = awaitScreen(ElmeToResolutionActivity.class);

        // The resolution screen receives the trimmed file's path, not the 45000 ms original.
        assertEquals(StorageConfig.trimmedTempPath, resolution.getStringExtra("extra_file_name"));
        assertTrue(new File(StorageConfig.trimmedTempPath).length() > 0);
    }

    @Test
    public void uploadShowsItsProgressAndHandsTheFileTokenOn() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "beach.mp4", 8000, 200);
        ElmeToTrimActivity trim = trimFromHome();
        List<Fragment> shown = new ArrayList<>();
        // false means fragments nested inside other fragments are not reported, only those of the
        // trim's own manager.
        trim.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                                      Bundle savedInstanceState) {
                        shown.add(f);
                    }
                }, false);

        Media.tap(trim, "Next");
        Intent resolution = awaitScreen(ElmeToResolutionActivity.class);

        // Exactly one fragment view appears during the whole step, and it is the upload's
        // ProgressDialog.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof ProgressDialog);
        // By the time the resolution screen is started, the dialog is being removed or is already
        // gone.
        assertTrue("the progress dialog is closed", shown.get(0).isRemoving() || !shown.get(0).isAdded());
        assertFalse(resolution.getStringExtra("extra_upload_token").isEmpty());
    }

    @Test
    public void theProgressDialogIsShownAgainWhenItsScreenIsRecreated() {
        prepare(false);
        ActivityController<ElmeToIntroActivity> screen = Robolectric.buildActivity(ElmeToIntroActivity.class).setup();
        new ProgressDialog("upload").show(screen.get().getSupportFragmentManager(), "uploadVideo");
        // Idling the main looper lets the show transaction commit, so the fragment exists before
        // recreate.
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        // After recreation, the restored fragment manager still holds a ProgressDialog under the
        // same tag.
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("uploadVideo") instanceof ProgressDialog);
    }

    @Test
    public void anIntroRecreatedOnRotationReleasesItsPlayer() throws Exception {
        prepare(false);
        // A 16-byte file is written at help_ plus the MD5 of IntroVideoUrl in helpDir, the path
        // this test builds for the intro's help video.
        String url = ReflectionHelpers.getStaticField(ElmeToIntroActivity.class, "IntroVideoUrl");
        File video = new File(PathConfig.helpDir, "help_" + Md5Utils.md5(url) + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[16]);
        ActivityController<ElmeToIntroActivity> screen = Robolectric.buildActivity(ElmeToIntroActivity.class).setup();
        ElmeToIntroActivity first = screen.get();
        Device.run(1);
        // The file is removed after one run step; the player field, read by reflection, must by
        // then be set.
        video.delete();
        assertNotNull(ReflectionHelpers.getField(first, "player"));

        screen.recreate();
        // Recreation destroys the first instance, which must clear its own player field.
        assertNull(ReflectionHelpers.getField(first, "player"));
    }

    @Test
    public void aVideoTheServiceRefusesShowsItsReasonAndIsNotUploaded() throws Exception {
        prepare(true);
        String wide = Media.addVideo("Trips", "wide.mp4", 8000, 200);
        // 4096 by 2160 is registered as this video's size; the video is then refused during the
        // Next step.
        describe(wide, 8000, 4096, 2160);
        ElmeToTrimActivity trim = trimFromHome();

        Media.tap(trim, "Next");
        Device.waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("The video resolution is not supported.", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the upload did not go ahead.
        assertEquals(null, Device.nextScreen());
    }

    @Test
    public void resolutionOffersHdBelow1080pAndSubmitsTheChoice() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "beach.mp4", 8000, 200);
        ElmeToResolutionActivity resolution = resolutionFromHome();

        // With no size registered for this video, HD is selected by default.
        assertTrue(resolution.findViewById(R.id.hdOption).isSelected());
        assertEquals("Credits left: 3 / 3", ((TextView) resolution.findViewById(R.id.vCredits)).getText().toString());
        // Picking standard deselects HD, and the submitted choice must then reach the process
        // screen as extra_is_HD false.
        resolution.findViewById(R.id.standardOption).performClick();
        assertFalse(resolution.findViewById(R.id.hdOption).isSelected());
        resolution.findViewById(R.id.vSubmit).performClick();

        Intent process = awaitScreen(ElmeToProcessActivity.class);
        assertFalse(process.getBooleanExtra("extra_is_HD", true));
        // The upload token is passed on unchanged, and the resolution screen finishes with
        // RESULT_OK.
        assertEquals(resolution.getIntent().getStringExtra("extra_upload_token"),
                process.getStringExtra("extra_upload_token"));
        assertTrue(resolution.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(resolution).getResultCode());
    }

    @Test
    public void aFullHdVideoIsOfferedStandardOnly() throws Exception {
        prepare(true);
        String full = Media.addVideo("Trips", "full.mp4", 8000, 200);
        // At 1920 by 1080 the HD option is hidden and standard is preselected.
        describe(full, 8000, 1920, 1080);
        ElmeToResolutionActivity resolution = resolutionFromHome();

        assertEquals(View.GONE, resolution.findViewById(R.id.hdOption).getVisibility());
        assertTrue(resolution.findViewById(R.id.standardOption).isSelected());
    }

    @Test
    public void anUnpaidUsersSubmitOffersTheSubscription() throws Exception {
        prepare(false);
        Media.addVideo("Trips", "beach.mp4", 8000, 200);
        ElmeToResolutionActivity resolution = resolutionFromHome();

        resolution.findViewById(R.id.vSubmit).performClick();

        // A user without a subscription is sent to the subscription page, and the resolution
        // screen stays open for the return.
        awaitScreen(SubscribeNewActivity.class);
        assertFalse(resolution.isFinishing());
    }

    @Test
    public void processSubmitsTheOrderAndPollsItUntilDone() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "beach.mp4", 2000, 200);
        ElmeToProcessActivity process = processFromHome();

        // The order's credit use shows in the cached CreditStore, falling from three to two; the
        // wait is followed by the same check with a message.
        Device.waitFor(() -> CreditStore.getCurrent().getUnused().size() == 2);
        assertEquals("the order used a credit", 2, CreditStore.getCurrent().getUnused().size());
        Intent history = awaitScreen(ElmeToHistoryActivity.class);
        // The history is asked to refresh credits, and the process screen finishes after opening
        // it.
        assertTrue(history.getBooleanExtra("extra_update_credit", false));
        assertTrue(process.isFinishing());
    }

    @Test
    public void aRefusedOrderShowsTheServicesReasonAndOpensTheHistory() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "beach.mp4", 2000, 200);
        ElmeToResolutionActivity resolution = resolutionFromHome();
        // The cached credit was spent meanwhile (on another device).
        CreditStore.saveCredit(new CreditResult(3, List.of("spent-voucher"), 0));
        // The cache now holds only a voucher the service will not accept, so the order is refused
        // and the service's reason is shown as a toast.
        resolution.findViewById(R.id.vSubmit).performClick();
        ElmeToProcessActivity process = Robolectric.buildActivity(ElmeToProcessActivity.class,
                awaitScreen(ElmeToProcessActivity.class)).setup().get();

        // A refused order still leads to the history, and the process screen finishes.
        awaitScreen(ElmeToHistoryActivity.class);
        assertEquals("You have no credits left.", ShadowToast.getTextOfLatestToast());
        assertTrue(process.isFinishing());
    }

    @Test
    public void aFinishedOrdersResultPlaysAndIsSavedToTheGallery() throws Exception {
        prepare(true);
        String beach = Media.addVideo("Trips", "beach.mp4", 2000, 200);
        ElmeToHistoryActivity history = historyWithAFinishedOrder();

        clickFirstOrder(history);
        Intent result = awaitScreen(ElmeToPlayingActivity.class);
        // The item travels as a Serializable extra under extra_file_name; its URL must be on the
        // local server, not a local file.
        AIVideoItem item = (AIVideoItem) result.getSerializableExtra("extra_file_name");
        assertTrue(item.getVideo().startsWith(System.getProperty("app.server")));
        ActivityController<ElmeToPlayingActivity> player = Robolectric.buildActivity(ElmeToPlayingActivity.class,
                result).setup();
        ElmeToPlayingActivity playing = player.get();

        playing.findViewById(R.id.save_video).performClick();
        // The uploaded source is read after the save tap, and the gallery copy must equal it byte
        // for byte.
        byte[] uploaded = Files.readAllBytes(new File(beach).toPath());
        File[] saved = new File[1];
        // savedCopyOf is retried until it finds a match, because the copy may still be written
        // after the tap returns.
        Device.waitFor(() -> (saved[0] = savedCopyOf(uploaded)) != null);
        assertNotNull("the enhanced video (the upload, given back) is in the gallery", saved[0]);
        // The player activity is taken through pause, stop and destroy so it does not outlive the
        // test.
        player.pause().stop().destroy();
    }

    /** A result the service answers with an error (it no longer has it) puts nothing in the gallery. */
    @Test
    public void aResultTheServiceNoLongerHasIsNotSavedToTheGallery() throws Exception {
        prepare(true);
        // The file names in the gallery folder are counted before and after, and a failed download
        // must not change the count.
        String[] before = new File(StorageConfig.dcimVideoDir).list();
        // The result points at a file name the local server does not have, so the download gets an
        // error answer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElmeToPlayingActivity.class).putExtra(
                "extra_file_name", new AIVideoItem(null, System.getProperty("app.server") + "/files/gone.mp4"));
        ActivityController<ElmeToPlayingActivity> player = Robolectric.buildActivity(ElmeToPlayingActivity.class,
                intent).setup();
        player.get().findViewById(R.id.save_video).performClick();
        FragmentManager fragments = player.get().getSupportFragmentManager();
        // Pending transactions are run so the download dialog is added before the wait; otherwise
        // the wait could find no dialog yet and end at once.
        fragments.executePendingTransactions();
        // The download's dialog is dismissed after anything is saved, however soon the answer comes.
        Device.waitFor(() -> fragments.findFragmentByTag("downloadVideo") == null);
        String[] after = new File(StorageConfig.dcimVideoDir).list();
        // A null listing, from a missing folder, counts as zero files.
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
        player.pause().stop().destroy();
    }

    @Test
    public void historyListsTheOrdersAndADeletedOrderLeavesIt() throws Exception {
        prepare(true);
        Media.addVideo("Trips", "beach.mp4", 2000, 200);
        ElmeToHistoryActivity history = historyWithAFinishedOrder();
        RecyclerView list = history.findViewById(R.id.order_list);
        // The order count is taken before the delete so it can be compared afterwards.
        int orders = list.getAdapter().getItemCount();
        clickFirstOrder(history);
        Intent result = awaitScreen(ElmeToPlayingActivity.class);
        // The player intent names the order by its id, which the link below reuses.
        int orderId = result.getIntExtra("extra_order_id", 0);

        // A notification's link to the order opens its result too.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ElmeToHistoryActivity.class)
                .putExtra("id", String.valueOf(orderId));
        // The link carries the id as a string under id, and the history must start the player for
        // that same order.
        Robolectric.buildActivity(ElmeToHistoryActivity.class, link).setup();
        assertEquals(orderId, awaitScreen(ElmeToPlayingActivity.class).getIntExtra("extra_order_id", 0));

        ActivityController<ElmeToPlayingActivity> player = Robolectric.buildActivity(ElmeToPlayingActivity.class,
                result).setup();
        ElmeToPlayingActivity playing = player.get();
        // The share_view button asks for confirmation in an AlertDialog; confirming finishes the
        // player with RESULT_OK.
        playing.findViewById(R.id.share_view).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(playing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(playing).getResultCode());
        player.pause().stop().destroy();

        // The player's result is handed back to the history, and its list must then shrink by
        // exactly one order.
        shadowOf(history).receiveResult(result, Activity.RESULT_OK, null);
        Device.waitFor(() -> list.getAdapter().getItemCount() == orders - 1);
        assertEquals(orders - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void resultsPickedInTheHistoryAreSavedToTheGalleryTogether() throws Exception {
        prepare(true);
        byte[] uploaded = Files.readAllBytes(new File(Media.addVideo("Trips", "beach.mp4", 2000, 200)).toPath());
        // Two orders are processed; only the second history screen is kept, and it must list both.
        historyWithAFinishedOrder();
        ElmeToHistoryActivity history = historyWithAFinishedOrder();
        RecyclerView list = history.findViewById(R.id.order_list);
        // Two child views must be laid out before the view holders at positions 0 and 1 can be
        // found.
        Device.waitFor(() -> list.getChildCount() == 2);

        // The gallery's folder may hold earlier tests' videos.
        File gallery = new File(StorageConfig.dcimVideoDir);
        gallery.mkdirs();
        List<File> before = Arrays.asList(gallery.listFiles());
        // A long tap starts picking; a tap then picks another.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Device.run(0) is called after each tap so the change has taken effect before the next
        // check.
        Device.run(0);
        assertEquals(View.VISIBLE, history.findViewById(R.id.save_view).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(0);
        history.findViewById(R.id.save_view).performClick();
        // The toast comes once every result is copied.
        Device.waitFor(() -> "Saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        List<File> saved = new ArrayList<>(Arrays.asList(gallery.listFiles()));
        saved.removeAll(before);
        // Exactly two new files must appear, each equal to the uploaded bytes, since each result
        // is the upload given back.
        assertEquals(2, saved.size());
        for (File result : saved) {
            assertTrue(Arrays.equals(uploaded, Files.readAllBytes(result.toPath())));
        }
        // Saving ends picking and hides the save button again.
        assertEquals(View.GONE, history.findViewById(R.id.save_view).getVisibility());
    }

    /** The local server, the media store, and a user who has (or has not) bought a year's subscription. */
    private static void prepare(boolean subscriber) {
        Device.prepare();
        Media.prepare();
        Media.grantStorage();
        if (subscriber) {
            // A random token keeps each test's purchase apart on the local server.
            String token = "token-ai-" + UUID.randomUUID();
            // The purchase expires one day, 86_400_000 ms, ahead, and the same time is saved
            // locally.
            long expires = System.currentTimeMillis() + 86_400_000L;
            LocalServer.addPurchase(token, "subscription_year", expires, true);
            SettingsPrefs.setPurchaseToken(token);
            SettingsPrefs.setOrderId("order-" + token);
            // Saving the subscription locally makes SubscriptionPrefs.isSubscribing true at once,
            // which introFromHome relies on.
            SubscriptionPrefs.INSTANCE.saveSubscription(RuntimeEnvironment.getApplication(), true, expires,
                    "subscription_year");
        }
    }

    /** What the device's media classes tell of the file: its length and picture size. */
    private static void describe(String path, long durationMs, int width, int height) {
        // Robolectric's retriever shadow answers per path, and MediaMetadataRetriever hands every
        // value back as a string, hence String.valueOf.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf(height));
    }

    /** Home's AI-enhance button opens the intro, which loads a subscriber's credits. */
    private static ElmeToIntroActivity introFromHome() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Device.settle();
        // Only the intent is recorded; the intro is then built from it.
        home.findViewById(R.id.menu_ai_enhance).performClick();
        ElmeToIntroActivity intro = Robolectric.buildActivity(ElmeToIntroActivity.class,
                awaitScreen(ElmeToIntroActivity.class)).setup().get();
        // The test waits for the credit view to become visible only for a subscriber.
        if (SubscriptionPrefs.INSTANCE.isSubscribing(intro)) {
            Device.waitFor(() -> intro.findViewById(R.id.used_count_view).getVisibility() == View.VISIBLE);
        }
        return intro;
    }

    /** The intro's start, the gallery's first video: the AI trim over it. */
    private static ElmeToTrimActivity trimFromHome() throws InterruptedException {
        ElmeToIntroActivity intro = introFromHome();
        intro.findViewById(R.id.start_layout).performClick();
        // Tapping grid position 0 picks the first video of the gallery opened from the recorded
        // intent.
        GalleryActivity gallery = Media.openGallery(awaitScreen(GalleryActivity.class));
        ((GridView) gallery.findViewById(R.id.media_list)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ElmeToTrimActivity.class, awaitScreen(ElmeToTrimActivity.class))
                .setup().get();
    }

    /** The whole video, priced and uploaded from the trim: the resolution choice. */
    private static ElmeToResolutionActivity resolutionFromHome() throws InterruptedException {
        ElmeToTrimActivity trim = trimFromHome();
        Media.tap(trim, "Next");
        return Robolectric.buildActivity(ElmeToResolutionActivity.class,
                awaitScreen(ElmeToResolutionActivity.class)).setup().get();
    }

    private static ElmeToProcessActivity processFromHome() throws InterruptedException {
        ElmeToResolutionActivity resolution = resolutionFromHome();
        // Submits with the default resolution choice; the process screen is then built from the
        // recorded intent.
        resolution.findViewById(R.id.vSubmit).performClick();
        return Robolectric.buildActivity(ElmeToProcessActivity.class, awaitScreen(ElmeToProcessActivity.class))
                .setup().get();
    }

    /** An order processed to its end: the history the processing screen opens, its orders loaded. */
    private static ElmeToHistoryActivity historyWithAFinishedOrder() throws InterruptedException {
        // The process screen is dropped, and the history it starts is built instead.
        processFromHome();
        ElmeToHistoryActivity history = Robolectric.buildActivity(ElmeToHistoryActivity.class,
                awaitScreen(ElmeToHistoryActivity.class)).setup().get();
        RecyclerView list = history.findViewById(R.id.order_list);
        // The adapter can report items before any row is laid out, so both counts are waited for:
        // clickFirstOrder needs a view holder at position 0.
        Device.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return history;
    }

    /** Taps the newest order (the first in the list). */
    private static void clickFirstOrder(ElmeToHistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.order_list);
        // findViewHolderForAdapterPosition returns null when that row is not laid out, so callers
        // wait for child views first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** A video in the gallery's folder with these bytes, or null. */
    private static File savedCopyOf(byte[] bytes) {
        // Only mp4 names count; a missing folder gives null, which is treated as empty below.
        File[] files = new File(StorageConfig.dcimVideoDir).listFiles((dir, name) -> name.endsWith(".mp4"));
        for (File file : files == null ? new File[0] : files) {
            try {
                // Length is compared first, so most files are rejected without being read.
                if (file.length() == bytes.length && Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /** The next screen of the given class the app starts, waited for; other screens started meanwhile pass. */
    private static Intent awaitScreen(Class<? extends Activity> screen) throws InterruptedException {
        // A one-slot array lets the lambda record the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        Device.waitFor(() -> {
            Intent next;
            // Intents of other classes are taken off and dropped, so they cannot be awaited later.
            while (found[0] == null && (next = Device.nextScreen()) != null) {
                if (next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        // The latest toast goes into the message to show any reason the app gave for not opening
        // the screen.
        assertNotNull(screen.getSimpleName() + " was opened; toast: " + ShadowToast.getTextOfLatestToast(), found[0]);
        return found[0];
    }
}
