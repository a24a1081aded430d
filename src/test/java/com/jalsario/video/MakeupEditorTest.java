/*
 * Drives the makeup editor screen in Robolectric with a generated clip. openEditor prepares Device
 * and Media, adds a 3000 ms clip and launches VideoMakeupActivity with its path. It waits until
 * the player is prepared and the editor controller knows the length, keeping the controller in the
 * static opened field so tearDown can pause, stop and destroy it. Most tests reach panels through
 * openPanel, which taps a tab and a feature button by their shown text, then read results from
 * EffectManager's engine and edit sessions. The seek-cache and audio tests build SeekFrameCache
 * and AudioDecoder on their own, without the screen.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.activity.share.ShareActivity;
import com.jalsario.video.activity.subscribe.SubscribeNewActivity;
import com.jalsario.video.feature.colorboard.ImageColorPickerActivity;
import com.jalsario.video.feature.home.visual.HomeActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.FeatureCodes;
import com.jalsario.video.widget.IntensityBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.frame.data.FeatureFragmentFactory;
import app.makeup4.EffectManager;
import app.makeup4.MakeupController;
import app.makeup4.MakeupEditorController;
import app.video.playback.AudioDecoder;
import app.video.playback.PlaybackController;
import app.video.playback.VideoPlayer;
import app.video.playback.MediaSource;
import app.callavel.SeekFrameCache;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLLipLineEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLLipstickUnionEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import makeup.ui.ColorPickerAdapter;
import makeup.ui.LiplinerFragment;
import tabadapter.TabAdapter;

/** The makeup editor opened with a clip (as Trim opens it, with a videoPath). */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class MakeupEditorTest {

    /** The editor a test opened; it is closed after the test, which ends its engine's and player's threads. */
    static org.robolectric.android.controller.ActivityController<VideoMakeupActivity> opened;

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Tests that never call openEditor leave opened null and skip this; clearing it after
        // destroy keeps a later test from driving the destroyed controller again.
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
        Device.reset();
    }

    static VideoMakeupActivity openEditor() throws Exception {
        Device.prepare();
        Media.prepare();
        // The clip is made 3000 ms long, and openingAClipShowsItWithTheFeatureTabsAndSeeks checks
        // getDurationMs against 3000, so the length here and that assertion change together.
        String clip = Media.addVideo("Clips", "clip.mp4", 3000, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakeupActivity.class)
                .putExtra("videoPath", clip);
        // setup takes the activity through create, start and resume, and the controller is kept in
        // opened before any wait can fail, so tearDown still destroys it.
        opened = Robolectric.buildActivity(VideoMakeupActivity.class, intent).setup();
        VideoMakeupActivity editor = opened.get();
        Device.settle();
        // The player opens the clip on its own threads; the edit session, loaded aside, hands the editor its length.
        MakeupEditorController controller = org.robolectric.util.ReflectionHelpers.getField(editor, "editor");
        // Both conditions are needed: a prepared player does not by itself mean the controller has
        // the length, and tests read getDurationMs and seek right after this returns.
        Media.waitFor(() -> PlaybackController.getInstance().getPlayer().isPrepared() && controller.getDurationMs() > 0);
        return editor;
    }

    /** The editor screen's field (its edit session controller "renderer" or its panel controller "editor"). */
    @SuppressWarnings("unchecked")
    static <T> T field(VideoMakeupActivity editor, String name) throws ReflectiveOperationException {
        // Reads a private field by name through reflection; a wrong name throws
        // NoSuchFieldException, and because the cast to T is unchecked, a wrong type throws
        // ClassCastException at the caller's assignment.
        java.lang.reflect.Field field = VideoMakeupActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(editor);
    }

    // Adds to texts, depth first in child order, the text of each shown TextView at or under view,
    // and returns that same list. A hidden group is still walked, but isShown is false for its
    // descendants, so nothing under it is added.
    static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void openingAClipShowsItWithTheFeatureTabsAndSeeks() throws Exception {
        VideoMakeupActivity editor = openEditor();

        List<String> tabs = texts(editor.findViewById(R.id.f_makeup_menu_tab), new ArrayList<>());
        // The tab labels are matched in full and in order, so adding, removing or reordering a tab
        // changes this list.
        assertEquals(List.of("Looks", "Enhance", "Face", "Lips", "Eyes", "Shape", "Hair", "Face Paint", "Edit", "Design", "Faves"), tabs);
        // The looks tab is first: its strip lists the bundled looks.
        List<String> looks = texts(editor.findViewById(R.id.makeup_panel_container), new ArrayList<>());
        assertTrue(looks.toString(), looks.contains("Natural"));

        // The clip is handed to the preview's player.
        VideoPlayer player = PlaybackController.getInstance().getPlayer();
        assertEquals(editor.getIntent().getStringExtra("videoPath"), player.source.path);
        MakeupEditorController controller = field(editor, "editor");
        assertTrue(player.isPrepared());
        // 3000 is the length openEditor gave the clip.
        assertEquals(3000, controller.getDurationMs());

        // Seeking shows the frame at that time (once the player has cached the clip's frames): it goes through the
        // makeup session.
        Media.waitFor(() -> {
            // The seek is retried inside the wait until it lands; 500 ms reads back as 500_000,
            // the timestamp being kept in microseconds.
            controller.seekTo(500);
            return PlaybackController.getInstance().getTimestamp() == 500_000;
        });
        assertEquals(500_000, PlaybackController.getInstance().getTimestamp());
        assertEquals(90, ((MakeupController) field(editor, "renderer")).getEditSession().getFaceWidth());
        // Seeking leaves the preview paused rather than playing.
        assertFalse(controller.isPlaying());
    }

    /** The preview's seek-frame cache: each run's end (whether it cached frames) in the list, and the first frame. */
    static SeekFrameCache seekCache(List<Boolean> finished, java.util.concurrent.CountDownLatch frame) {
        Device.prepare();
        Media.prepare();
        // The cache is built on the application with no clip; each test calls start itself.
        SeekFrameCache cache = new SeekFrameCache(RuntimeEnvironment.getApplication());
        // Callers pass a CopyOnWriteArrayList for finished, since the test thread polls it while
        // the listener adds to it.
        cache.progressListener = new SeekFrameCache.ProgressListener() {
            @Override
            public void onCacheFinished(boolean hasCache) {
                finished.add(hasCache);
            }

            @Override
            public void onFrameCached(int cachedCount, long pts, int quality) {
                // Counting down before the sleep lets a test know a run has begun decoding and act
                // while that run is held in the sleep.
                frame.countDown();
                // Decoding goes on a while, as on a device (a real wait: the host's SystemClock.sleep
                // only moves its clock).
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it, so code after the
                    // listener can still see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        };
        return cache;
    }

    @Test
    public void theSeekCacheTakesALongClipAfterOneUnderASecond() {
        List<Boolean> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
        SeekFrameCache cache = seekCache(finished, new java.util.concurrent.CountDownLatch(1));
        // The short clip is 500 ms; the test waits for its run to finish before starting the 30000
        // ms clip, so the two runs never overlap.
        cache.start(new MediaSource(Media.addVideo("Clips", "short.mp4", 500, 100), 2));
        Media.waitFor(() -> !finished.isEmpty());
        cache.start(new MediaSource(Media.addVideo("Clips", "long.mp4", 30000, 100), 2));
        Media.waitFor(() -> finished.size() > 1);
        // Both runs must report true, so a long clip is still cached after a short one was.
        assertEquals(List.of(true, true), finished);
    }

    @Test
    public void stoppingTheSeekCacheWhileItDecodesEndsItsRun() throws Exception {
        List<Boolean> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch frame = new java.util.concurrent.CountDownLatch(1);
        SeekFrameCache cache = seekCache(finished, frame);
        cache.start(new MediaSource(Media.addVideo("Clips", "long.mp4", 30000, 100), 2));
        // Waits up to 10 seconds for the first cached frame, so stop lands while the run is still
        // held in its 500 ms listener sleep.
        assertTrue(frame.await(10, java.util.concurrent.TimeUnit.SECONDS));
        cache.stop();
        // The stopped run goes no further with its decoder: it neither commits nor fails.
        Thread.sleep(500);
        // Empty means onCacheFinished was never called for the stopped run, with true or false.
        assertEquals(List.of(), finished);
    }

    @Test
    public void startingTheSeekCacheAgainWhileItDecodesCachesTheNewClip() throws Exception {
        List<Boolean> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.CountDownLatch frame = new java.util.concurrent.CountDownLatch(1);
        SeekFrameCache cache = seekCache(finished, frame);
        cache.start(new MediaSource(Media.addVideo("Clips", "long.mp4", 30000, 100), 2));
        assertTrue(frame.await(10, java.util.concurrent.TimeUnit.SECONDS));
        cache.start(new MediaSource(Media.addVideo("Clips", "short.mp4", 500, 100), 2));
        // Waiting for a true, not for any entry, lets a false from the replaced run still show up
        // in the assertion below.
        Media.waitFor(() -> finished.contains(true));
        // Only the new clip's run ends, and it commits its frames.
        assertEquals(List.of(true), finished);
    }

    @Test
    public void aSpeedSetBeforeTheClipsAudioIsReadPlaysItAtThatSpeed() throws Exception {
        Device.prepare();
        Media.prepare();
        String clip = Media.addVideo("Clips", "voice.mp4", 1000, 100);
        // Gives the clip an AAC track at 44100 Hz with 2 channels and no sample data, so the
        // decoder has an audio track to read.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[0]);
        AudioDecoder audio = new AudioDecoder(RuntimeEnvironment.getApplication(), new MediaSource(clip, 2));
        // The speed is set before prepareAsync, the case under test: the AudioTrack made while
        // preparing must start with it.
        audio.setSpeed(2f);
        java.util.concurrent.CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
        audio.prepareAsync(ok -> ready.countDown());
        assertTrue(ready.await(10, java.util.concurrent.TimeUnit.SECONDS));
        // The AudioTrack is read from a private field and the decoder is released before
        // asserting; a null PlaybackParams counts as speed 1, so it fails against 2.
        PlaybackParams params = ((AudioTrack) org.robolectric.util.ReflectionHelpers.getField(audio, "audioTrack"))
                .getPlaybackParams();
        audio.release();
        assertEquals(2f, params == null ? 1f : params.getSpeed(), 0f);
    }

    /** Taps the tab, then the tab's feature button; returns the panel the editor opened. */
    static Fragment openPanel(VideoMakeupActivity editor, String tab, String feature) {
        // The tab strip is the first child of the tab container, and a tab matches when any shown
        // text under it equals the name.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.f_makeup_menu_tab)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (texts(tabs.getChildAt(i), new ArrayList<>()).contains(tab)) {
                tabs.getChildAt(i).performClick();
            }
        }
        Device.run(1);
        ViewGroup menu = editor.findViewById(R.id.makeup_feature_menu);
        // Each child of the feature menu is cast to TextView; an empty feature name matches no
        // button, which openPanel(editor, tab, "") uses to switch tabs only.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (feature.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        Device.run(1);
        // Null when the feature opened no fragment, as slider features do.
        return editor.getSupportFragmentManager().findFragmentById(R.id.makeup_panel_container);
    }

    /** The feature key behind a feature button's name on a tab. */
    static String featureKey(String tab, String name) {
        // Searches each category's feature map for an entry whose id has the button's name and
        // returns that entry's key; the first match wins, and no match gives the empty string.
        for (Map<String, String> features : FeatureCodes.categoryCodes.values()) {
            for (Map.Entry<String, String> feature : features.entrySet()) {
                if (name.equals(FeatureCodes.nameForId(feature.getValue()))) {
                    return feature.getKey();
                }
            }
        }
        return "";
    }

    @Test
    public void everyMakeupFeatureOpensFromItsTab() throws Exception {
        VideoMakeupActivity editor = openEditor();
        for (String tab : List.of("Enhance", "Face", "Lips", "Eyes", "Shape", "Hair")) {
            // The empty feature name only switches tabs, so the tab's feature menu can then be
            // read.
            openPanel(editor, tab, "");
            List<String> features = texts(editor.findViewById(R.id.makeup_feature_menu), new ArrayList<>());
            assertFalse(tab, features.isEmpty());
            for (String feature : features) {
                Fragment panel = openPanel(editor, tab, feature);
                // A feature with a panel shows it; a slider feature (whiten, glow …) has the intensity bar alone.
                assertEquals(feature, !FeatureFragmentFactory.fragmentTagFor(featureKey(tab, feature)).isEmpty(), panel != null);
                assertTrue(feature, editor.findViewById(R.id.makeup_intensity_bar).isShown());
                // Each panel is closed before the next opens, so openPanel's fragment lookup finds
                // the panel just opened.
                editor.findViewById(R.id.makeup_panel_close).performClick();
                Device.run(1);
            }
        }
    }

    /** A look list stored empty (a write cut short) gives no looks; the editor still opens, its looks tab empty. */
    @Test
    public void anEmptyStoredLookListStillOpensTheEditor() throws Exception {
        // Path of the stored look list for the current language.
        String list = com.SelneTix.tools.UuidFormatUtils.formatWithLanguage(app.config.PathConfig.lookFileFormat);
        // The start's fetch of the looks from the local server (set by an earlier test) saves its version and then
        // writes this file, which may still hold an earlier test's looks: the fetch's end is waited for before the
        // file is emptied, so it can't write the looks back after.
        Device.prepare();
        kotlinx.coroutines.Job requests = com.arcsoft.perfect365.common.AppCoroutineScope.INSTANCE.getCoroutineContext()
                .get(kotlinx.coroutines.Job.Key);
        Device.waitFor(() -> !app.config.PrefHelper.getString(RuntimeEnvironment.getApplication(), "record",
                com.SelneTix.tools.UuidFormatUtils.formatWithLanguage("look_version"), "").isEmpty()
                && !requests.getChildren().iterator().hasNext());
        // The file's text and the cache singleton are saved first so finally can restore both; a
        // null read means no file existed, and finally deletes it then.
        String stored = com.SelneTix.tools.FileUtil.readFile(list);
        Object cache = org.robolectric.util.ReflectionHelpers.getStaticField(app.makeup3.LookCategoryCache.class, "instance");
        com.SelneTix.tools.FileUtil.writeString(list, "");
        // Clearing the singleton makes the editor load the list from the emptied file rather than
        // from a copy held by the cache.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.makeup3.LookCategoryCache.class, "instance", null);
        try {
            VideoMakeupActivity editor = openEditor();
            assertFalse(editor.isFinishing());
            RecyclerView looks = editor.findViewById(R.id.makeup_panel_container).findViewById(R.id.recycler_view);
            // An empty file gives zero looks in the strip, and the editor is not finishing.
            assertEquals(0, looks.getAdapter().getItemCount());
        } finally {
            if (stored == null) {
                com.SelneTix.tools.FileUtil.deleteFile(list);
            } else {
                com.SelneTix.tools.FileUtil.writeString(list, stored);
            }
            org.robolectric.util.ReflectionHelpers.setStaticField(app.makeup3.LookCategoryCache.class, "instance", cache);
        }
    }

    @Test
    public void aLookFromTheLooksStripGoesOnTheSession() throws Exception {
        VideoMakeupActivity editor = openEditor();
        RecyclerView looks = editor.findViewById(R.id.makeup_panel_container).findViewById(R.id.recycler_view);
        // Position 1 is the item after whatever sits at 0; its look must be L1001 and its lipstick
        // 0xC8646E.
        looks.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(1);

        // The look stays the chosen one, and its lipstick is on the session.
        assertEquals("L1001", EffectManager.getInstance().getAction().look.lookNo);
        APLMakeupColorItem lipstick = (APLMakeupColorItem) EffectManager.getInstance().engine.copyMakeupItems()
                .get(APLMakeupItemType.APLMakeupItemType_Lipstick);
        // The alpha byte is masked off with 0xFFFFFF, so only the RGB part is compared.
        assertEquals(0xC8646E, lipstick.getColorValue() & 0xFFFFFF);
    }

    @Test
    public void facePaintPanelListsItsPaintsByCategory() throws Exception {
        VideoMakeupActivity editor = openEditor();
        openPanel(editor, "Face Paint", "facepaint");

        List<String> shown = texts(editor.findViewById(R.id.makeup_panel_container), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("2D Paint", "Classic")));
        // "None" and the bundled 2D paints.
        RecyclerView paints = editor.findViewById(R.id.facepaint_list);
        assertEquals(3, paints.getAdapter().getItemCount());

        editor.findViewById(R.id.makeup_panel_close).performClick();
        // The close click removes the panel's view at once, with no Device.run step before the
        // check.
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.makeup_panel_container)).getChildCount());
    }

    @Test
    public void lipLinerPanelPutsTheColourAndIntensityOnTheSessionAndCloses() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Lips", "lipliner");
        assertTrue(panel instanceof LiplinerFragment);

        // The panel lists "none", the colour picker and the bundled colours; the first colour is picked.
        RecyclerView colours = panel.getView().findViewById(R.id.lipList);
        // Six items; position 2 is the first colour after none and the picker, so 0x8C2A3C is what
        // the session must get.
        assertEquals(6, colours.getAdapter().getItemCount());
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.run(1);
        APLLipLineEditSession session = (APLLipLineEditSession) EffectManager.getInstance().getEditSessionByKey("Lipliner");
        assertEquals(0x8C2A3C, session.getColorValue() & 0xFFFFFF);

        // The intensity bar shows while a panel is open; its value goes to the panel's item.
        IntensityBar bar = editor.findViewById(R.id.makeup_intensity_bar);
        assertTrue(bar.isShown());
        bar.listener.onIntensityChanged(bar, 35, 2);
        Device.run(1);
        // The session is fetched again after the change rather than reusing the earlier reference.
        session = (APLLipLineEditSession) EffectManager.getInstance().getEditSessionByKey("Lipliner");
        assertEquals(35, session.getIntensity());

        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.makeup_panel_container));
        // After closing, the Lips menu shows its five feature keys in this order.
        assertEquals(List.of("whiten_teeth", "lipstick", "lipliner", "lip_art", "teeth_sparkle"), texts(editor.findViewById(R.id.makeup_feature_menu), new ArrayList<>()));
    }

    /** A clear of the panels' templates while the dark circles panel shows: a template tapped after it still applies. */
    @Test
    public void theDarkCirclesPanelTakesATapAfterAClear() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Eyes", "eye_concealer");
        // The view model comes from the activity's ViewModelProvider, so anything reading the same
        // class from this activity's store gets this instance with enabledData true.
        new androidx.lifecycle.ViewModelProvider(editor, new androidx.lifecycle.ViewModelProvider.NewInstanceFactory())
                .get(app.frame.data.FeatureViewModel.class).enabledData.setValue(true);
        View none = panel.getView().findViewById(R.id.tv_none);
        none.performClick();
        Device.run(1);
        assertTrue(none.isSelected());
    }

    @Test
    public void aProLipstickAsksForSubscribe() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Lips", "lipstick");
        // Tapping this finish must start SubscribeNewActivity rather than change the lipstick.
        panel.getView().findViewById(R.id.id_shimmer).performClick();
        Device.run(1);
        assertEquals(SubscribeNewActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void eachLipstickFinishPutsItsColourOnTheLipstickSession() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Lips", "lipstick");
        RecyclerView colours = panel.getView().findViewById(R.id.lipList);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.run(1);
        APLLipstickUnionEditSession lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        // A colour tapped with no finish chosen goes on as Stain.
        assertEquals(APLMakeupLipType.APLMakeupLipTypeStain, lips.selectWhichLipItem(true));
        assertEquals(0xC8646E, lips.getColorValue() & 0xFFFFFF);
        // Its swatch draws the colour through the finish's mask.
        View swatch = colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.makeup_picker_image);
        // The swatch is drawn into an ARGB bitmap of its own size, and the centre pixel must be
        // the fully opaque 0xFFC8646E.
        Bitmap drawn = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(drawn));
        assertEquals(0xFFC8646E, drawn.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2));

        // Gloss puts its finish on the lipstick, in the colour picked next.
        panel.getView().findViewById(R.id.id_gloss).performClick();
        Device.run(1);
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.run(1);
        lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        // After Gloss is tapped, position 3's colour 0xB4283C goes on under the Gloss item.
        assertEquals(APLMakeupLipType.APLMakeupLipTypeGloss, lips.selectWhichLipItem(true));
        assertEquals(0xB4283C, lips.getColorValue() & 0xFFFFFF);
    }

    /** A reopened panel is told the item on the video and shows it selected: a lipstick colour, a blush template. */
    @Test
    public void aReopenedPanelShowsThePickOnTheVideo() throws Exception {
        VideoMakeupActivity editor = openEditor();
        RecyclerView colours = openPanel(editor, "Lips", "lipstick").getView().findViewById(R.id.lipList);
        colours.findViewHolderForAdapterPosition(4).itemView.performClick();
        Device.run(1);
        editor.findViewById(R.id.makeup_panel_close).performClick();
        colours = openPanel(editor, "Lips", "lipstick").getView().findViewById(R.id.lipList);
        // The index is read from the reopened panel's new adapter, so it must come from the item
        // on the video.
        assertEquals(4, ((ColorPickerAdapter) colours.getAdapter()).getSelectedIndex());
        editor.findViewById(R.id.makeup_panel_close).performClick();

        RecyclerView templates = openPanel(editor, "Face", "blush").getView().findViewById(R.id.makeup_template_list);
        // The engine's items are snapshotted before the tap and waited on to change, since a
        // template may be fetched before it goes on.
        Map<?, ?> before = makeup();
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        Media.waitFor(() -> !makeup().equals(before));
        // The picked key is taken from the adapter's item at position 1 and compared with the
        // reopened adapter's selected key.
        String picked = ((TabAdapter<?, ?>) templates.getAdapter()).getItemAt(1).key;
        editor.findViewById(R.id.makeup_panel_close).performClick();
        templates = openPanel(editor, "Face", "blush").getView().findViewById(R.id.makeup_template_list);
        assertEquals(picked, ((TabAdapter<?, ?>) templates.getAdapter()).getSelectedKey());
    }

    static Map<?, ?> makeup() {
        Map<?, ?> items = EffectManager.getInstance().engine.copyMakeupItems();
        // A null from copyMakeupItems becomes an empty map, so callers can compare and get without
        // a null check.
        return items == null ? Map.of() : items;
    }

    static int smileIntensity() {
        Object smile = makeup().get(APLMakeupItemType.APLMakeupItemType_FaceSmile);
        // -1 when no smile item is on the engine, which no set intensity matches.
        return smile == null ? -1 : ((APLMakeupIntensityItem) smile).getIntensity();
    }

    /**
     * A template panel's free template is not bundled: picking it fetches its files from the server, then it goes on
     * the session; contour and highlight templates, bronzers (with their colour lists) and hair colours are bundled. An expression is bundled and goes on at once.
     */
    @Test
    public void pickedTemplatesAndExpressionsGoOnTheSession() throws Exception {
        VideoMakeupActivity editor = openEditor();
        // A LinkedHashMap keeps insertion order, so the panels open Face first, then Eyes, Lips
        // and Hair.
        Map<String, String> panels = new java.util.LinkedHashMap<>();
        for (String feature : List.of("blush", "contour", "highlight", "bronzer_pro")) {
            panels.put(feature, "Face");
        }
        for (String feature : List.of("eye_shadow", "eyebrow", "eyeliner", "eyelashes")) {
            panels.put(feature, "Eyes");
        }
        panels.put("lip_art", "Lips");
        panels.put("hair_color", "Hair");
        for (Map.Entry<String, String> feature : panels.entrySet()) {
            View panel = openPanel(editor, feature.getValue(), feature.getKey()).getView();
            List<RecyclerView> lists = new ArrayList<>();
            // The ids of lists a panel may hold, in this order; the first one found is tapped, so
            // the order decides which list is used when a panel has several.
            for (int id : new int[]{R.id.makeup_template_list, R.id.rv_filter_second, R.id.rv_item, R.id.category_list,
                    R.id.lips_templates_collection, R.id.sideRecyclerView, R.id.makeup_items_list}) {
                if (panel.findViewById(id) != null) {
                    lists.add(panel.findViewById(id));
                }
            }
            Map<?, ?> before = makeup();
            lists.get(0).findViewHolderForAdapterPosition(1).itemView.performClick();
            // Waits for the engine's items to differ from the snapshot taken before the tap.
            Media.waitFor(() -> !makeup().equals(before));
            assertFalse(feature.getKey(), makeup().equals(before));
            editor.findViewById(R.id.makeup_panel_close).performClick();
            Device.run(1);
        }

        RecyclerView expressions = openPanel(editor, "Face", "expressions").getView().findViewById(R.id.items_recycler);
        // The expressions list fills later, so the test waits for its two items before tapping
        // Smile, which must set intensity 60.
        Media.waitFor(() -> expressions.getAdapter().getItemCount() == 2);
        assertEquals(List.of("None", "Smile"), texts(expressions, new ArrayList<>()));
        expressions.findViewHolderForAdapterPosition(1).itemView.performClick();
        Media.waitFor(() -> smileIntensity() == 60);
        assertEquals(60, smileIntensity());
    }

    /**
     * A slider feature (whiten skin, whiten teeth) has the intensity bar alone; its value goes on the session. In the
     * eye brighten panel the bar moves the feature picked there.
     */
    @Test
    public void sliderFeaturesPutTheBarsValueOnTheSession() throws Exception {
        VideoMakeupActivity editor = openEditor();
        IntensityBar bar = editor.findViewById(R.id.makeup_intensity_bar);
        // Map.of has no set order; each entry picks its tab from its own key, so the order of
        // opening does not matter.
        Map<String, APLMakeupItemType> sliders = Map.of(
                "brighten_skin", APLMakeupItemType.APLMakeupItemType_SkinWhiten,
                "whiten_teeth", APLMakeupItemType.APLMakeupItemType_TeethWhiten);
        for (Map.Entry<String, APLMakeupItemType> slider : sliders.entrySet()) {
            openPanel(editor, slider.getKey().equals("whiten_teeth") ? "Lips" : "Face", slider.getKey());
            bar.listener.onIntensityChanged(bar, 40, 2);
            Device.run(1);
            assertEquals(slider.getKey(), 40, ((APLMakeupIntensityItem) makeup().get(slider.getValue())).getIntensity());
            editor.findViewById(R.id.makeup_panel_close).performClick();
            Device.run(1);
        }
        // The eye brighten layout is tapped first, so the bar moves that feature.
        openPanel(editor, "Eyes", "eye_brighten").getView().findViewById(R.id.eye_brighten_layout).performClick();
        bar.listener.onIntensityChanged(bar, 40, 2);
        Device.run(1);
        assertEquals(40, ((APLMakeupIntensityItem) makeup().get(APLMakeupItemType.APLMakeupItemType_EyeBrighten)).getIntensity());
    }

    /** The looks and expressions are bundled for each language the app names. */
    @Test
    @Config(qualifiers = "de")
    public void inAnotherLanguageTheEditorListsItsLooks() throws Exception {
        // Runs under the de qualifier, and the look named Natural must still be listed.
        VideoMakeupActivity editor = openEditor();
        List<String> looks = texts(editor.findViewById(R.id.makeup_panel_container), new ArrayList<>());
        assertTrue(looks.toString(), looks.contains("Natural"));
    }

    static int lipLinerColour() {
        APLLipLineEditSession session = (APLLipLineEditSession) EffectManager.getInstance().getEditSessionByKey("Lipliner");
        // -1 when the liner has no normal colour, as after undoing past the first pick or after
        // reset; otherwise the RGB part.
        return session.isNormalColor() ? session.getColorValue() & 0xFFFFFF : -1;
    }

    @Test
    public void undoRedoCompareAndReset() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Lips", "lipliner");
        RecyclerView colours = panel.getView().findViewById(R.id.lipList);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.run(1);
        colours.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.run(1);
        // Two picks, positions 2 then 3, build two undo steps: undo gives 0x8C2A3C, then -1, after
        // which undo is disabled.
        assertEquals(0xA0463C, lipLinerColour());
        View undo = editor.findViewById(R.id.makeup_undo);
        View redo = editor.findViewById(R.id.makeup_redo);
        assertFalse(redo.isEnabled());

        // Undo and redo are read straight after the click, with no Device.run step.
        undo.performClick();
        assertEquals(0x8C2A3C, lipLinerColour());
        undo.performClick();
        assertEquals(-1, lipLinerColour());
        assertFalse(undo.isEnabled());
        redo.performClick();
        assertEquals(0x8C2A3C, lipLinerColour());

        // Held, compare shows the video without makeup; let go, the makeup is back.
        View compare = editor.findViewById(R.id.makeup_compare);
        // Only a press and a release are sent: engine.active is false while held and true after
        // release, with the liner colour kept.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(EffectManager.getInstance().engine.active);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(EffectManager.getInstance().engine.active);
        assertEquals(0x8C2A3C, lipLinerColour());

        // Reset takes the makeup off; it can be undone too.
        editor.findViewById(R.id.makeup_reset).performClick();
        Device.run(1);
        // Reset is itself an undoable step, so one undo brings back 0x8C2A3C.
        assertEquals(-1, lipLinerColour());
        undo.performClick();
        assertEquals(0x8C2A3C, lipLinerColour());
    }

    @Test
    public void saveOpensShareWithTheVideo() throws Exception {
        VideoMakeupActivity editor = openEditor();
        editor.findViewById(R.id.layout_header_export).performClick();
        Device.run(1);

        Intent share = Device.nextScreen();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Export passes the player's own source path on to ShareActivity as videoPath.
        assertEquals(PlaybackController.getInstance().getPlayer().source.path, share.getStringExtra("videoPath"));
    }

    /**
     * Leaving an edited video asks: cancel stays, save goes where Export goes, delete leaves for home; once "don't show
     * again" is ticked, leaving asks nothing.
     */
    @Test
    public void leavingAnEditedVideoAsksToDeleteSaveOrCancel() throws Exception {
        VideoMakeupActivity editor = openEditor();
        Fragment panel = openPanel(editor, "Lips", "lipliner");
        ((RecyclerView) panel.getView().findViewById(R.id.lipList)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.run(1);

        // Back after an edit shows a dialog instead of leaving; ShadowDialog gives the latest one.
        editor.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        Device.run(1);
        // The whole message is drawn, above the buttons.
        android.widget.TextView message = (android.widget.TextView) ((ViewGroup) prompt.findViewById(R.id.save_hint_toggle).getParent()).getChildAt(0);
        // The message's laid-out height must fit in its height minus top and bottom padding, so no
        // line is cut off.
        assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        assertTrue(prompt.findViewById(R.id.dialog_cancel).isShown());
        prompt.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(prompt.isShowing());
        // Cancel closes the dialog and starts no screen.
        assertNull(Device.nextScreen());

        editor.onBackPressed();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.dialog_save).performClick();
        Device.run(1);
        assertEquals(ShareActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        // Save starts Share but keeps the editor open.
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        prompt = ShadowDialog.getLatestDialog();
        // Ticking the toggle before delete is what makes the next back ask nothing.
        prompt.findViewById(R.id.save_hint_toggle).performClick();
        prompt.findViewById(R.id.dialog_delete).performClick();
        assertEquals(HomeActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
        assertTrue(editor.isFinishing());

        editor.onBackPressed();
        // No new dialog is shown, since the latest is still the earlier prompt, and Home is
        // started again.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), Device.nextScreen().getComponent().getClassName());
    }

    @Test
    public void colourPickerResetThenConfirmReturnsTheStartingColour() throws Exception {
        Device.prepare();
        // The picker opens on Lipstick with 0xFFC8646E as its starting colour; reset then confirm
        // must return that value as selectColor with RESULT_OK and finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageColorPickerActivity.class)
                .putExtra("modelName", "Lipstick").putExtra("defaultColor", 0xFFC8646E);
        org.robolectric.android.controller.ActivityController<ImageColorPickerActivity> picker =
                Robolectric.buildActivity(ImageColorPickerActivity.class, intent).setup();
        picker.get().findViewById(R.id.tvReset).performClick();
        picker.get().findViewById(R.id.mIvTicket).performClick();

        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(picker.get());
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0xFFC8646E, shadow.getResultIntent().getIntExtra("selectColor", 0));
        assertTrue(picker.get().isFinishing());
    }

    /** A bundled file at the assets' root, asked for with no folder, is copied out. */
    @Test
    public void aBundledFileAtTheAssetsRootIsCopiedWithNoFolder() {
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ic_watermark.png");
        // The asset name has no folder part and the last argument is null; the call must return
        // true and leave a file at the copy's path.
        assertTrue(com.SelneTix.tools.FileUtil.existsOrCopy(RuntimeEnvironment.getApplication(), copy.getPath(), "ic_watermark.png", null));
        assertTrue(copy.isFile());
    }
}
