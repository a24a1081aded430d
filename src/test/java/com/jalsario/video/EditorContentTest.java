package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import android.view.View;

import com.jalsario.sticker.data.StickerAdjustBean;
import com.jalsario.sticker.data.StickerAnimation;
import com.jalsario.sticker.visual.sticker.StickerView2;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.stream.Collectors;

import app.animation.frame.FrameSequenceLoader;
import app.frame.effect.FrameEffectData;
import effect.BeautyEffect;
import effectdata.AnimationState;
import overlay.ParticleOverlay;
import effect.FrameData;
import app.adjust2.AdjustFilter;
import com.jalsario.video.widget.IntensityBar;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

import app.makeup.MakeupController;
import app.sticker.text.EffectStickerPlayer;
import app.template.MakeupConfig;

/**
 * The editor's content panels (Design and Edit tabs), each opened from the editor with a clip: its items listed from
 * the app's data or the local server, one applied to the video's layers, its parameter changed, then taken off. The
 * Application starts after the local server, so the content lists it fetches at start come from there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class EditorContentTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        new MakeupEditorTest().tearDown();
    }

    @Test
    public void aStickerFromTheServerGoesOnTheStickerLayerAndComesOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        // The sticker list the app fetched at its start, from the local server.
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_animation_sticker.txt");
        Device.waitFor(() -> new File(list).isFile());
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "sticker");
        Device.run(1);
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Fun"));
        RecyclerView items = panel.getView().findViewById(R.id.recycler_view);
        assertEquals(1, items.getAdapter().getItemCount());

        // Tapped, the sticker pack downloads and unzips, then goes on the sticker layer (effect 7).
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        Device.waitFor(() -> session.engine.findEffect(7) != null);
        EffectStickerPlayer stickers = (EffectStickerPlayer) session.engine.findEffect(7);
        assertEquals("701", stickers.getData().id);
        assertTrue(new File(stickers.getData().path, "star_1.png").isFile());

        // The frame at 0.5 s is shown (once the player has cached the clip's frames).
        app.makeup4.MakeupEditorController controller = MakeupEditorTest.field(editor, "editor");
        Device.waitFor(() -> {
            controller.seekTo(500);
            return app.video.playback.PlaybackController.getInstance().getTimestamp() == 500_000;
        });
        // The engine's GL thread renders the layers with each frame (no GL here, so the test renders one): the
        // layer loads the sticker's frames in order and shows its sticker view.
        stickers.render(new FrameData(null, 0, 3_000_000));
        Device.run(1);
        List<StickerAnimation> frames = ReflectionHelpers.getField(stickers, "stickerFrames");
        assertEquals(List.of("star_1.png", "star_2.png"), frames.get(0).getFrames().stream().map(f -> new File(f).getName()).collect(Collectors.toList()));
        assertEquals(100, frames.get(0).getFrameInterval());
        StickerView2 view = ReflectionHelpers.getField(ReflectionHelpers.getField(stickers, "renderer"), "stickerView");
        assertEquals(View.VISIBLE, view.getVisibility());

        // Reset takes the sticker off: the layer is left with none.
        panel.getView().findViewById(R.id.iv_undo).performClick();
        Device.run(1);
        assertEquals("0", stickers.getData().id);
        assertNull(stickers.getData().path);
    }

    /** A sticker's copy (as undo stores it) keeps its adjustment's hue, brightness and shadow. */
    @Test
    public void aCopiedStickerKeepsItsHueBrightnessAndShadow() {
        StickerAnimation animation = new StickerAnimation(7);
        ReflectionHelpers.setField(animation, "adjust", new StickerAdjustBean(10, 20, 30, StickerAdjustBean.NORMAL, 100));
        StickerAdjustBean copied = ReflectionHelpers.getField(animation.copy(), "adjust");
        assertEquals(List.of(10, 20, 30), List.of(copied.getHue(), copied.getBrightness(), copied.getShadow()));
    }

    /** Clicks the panel's item that shows the text (the item view that takes the click). */
    static void clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            for (View v = view; v != null && !v.performClick(); v = (View) v.getParent()) {
            }
            return;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void aFilterFromTheServerGoesOnTheFilterLayerWithItsIntensity() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_filters.txt");
        Device.waitFor(() -> new File(list).isFile());
        Fragment panel = MakeupEditorTest.openPanel(editor, "Edit", "filters");
        // The list is read on an IO thread.
        Device.waitFor(() -> MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Warm"));
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Warm"));
        RecyclerView items = panel.getView().findViewById(R.id.recycler_view);
        // "None" and the server's filter.
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, its lookup image downloads and the filter goes on the filter layer (effect 5).
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        Device.waitFor(() -> session.engine.findEffect(5) != null);
        BeautyEffect filter = (BeautyEffect) session.engine.findEffect(5);
        assertEquals("1101", filter.getEffectData().id);
        assertTrue(new File(filter.getEffectData().path).isFile());

        // The intensity bar sets the filter's intensity.
        IntensityBar bar = editor.findViewById(R.id.makeup_intensity_bar);
        bar.listener.onIntensityChanged(bar, 40, 2);
        assertEquals(40, filter.getIntensity());

        // "None" takes it off.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertEquals("0", filter.getEffectData().id);
        assertNull(filter.getEffectData().path);
    }

    @Test
    public void anAdjustSliderSetsItsValueOnTheAdjustLayerAndClearResetsIt() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        Fragment panel = MakeupEditorTest.openPanel(editor, "Edit", "adjust");
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).containsAll(List.of("Brightness", "Contrast", "Saturation")));

        // The picked slider takes the intensity bar's value, on the adjust layer (effect 4).
        clickText(panel.getView(), "Brightness");
        IntensityBar bar = editor.findViewById(R.id.makeup_intensity_bar);
        bar.listener.onIntensityChanged(bar, 40, 2);
        clickText(panel.getView(), "Contrast");
        bar.listener.onIntensityChanged(bar, -20, 2);
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        AdjustFilter adjust = (AdjustFilter) session.engine.findEffect(4);
        assertEquals(Map.of("brightness", 40, "contrast", -20), adjust.getValues());

        panel.getView().findViewById(R.id.clear_btn).performClick();
        assertEquals(0, adjust.getValue("brightness"));
    }

    @Test
    public void aFrameFromTheServerGoesOnTheFrameLayerAndNoneTakesItOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_frames.txt");
        Device.waitFor(() -> new File(list).isFile());
        // The frame list is read once a process (an earlier test's editor may have read it before it was fetched).
        ReflectionHelpers.setStaticField(app.frame.FrameDataCache.class, "instance", null);
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "frames");
        Device.run(1);
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Classic"));
        RecyclerView items = panel.getView().findViewById(R.id.frameRecyclerView);
        // "None" and the server's frame, side by side: an item is as wide as its thumbnail, not the list.
        assertEquals(2, items.getAdapter().getItemCount());
        View item = items.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(item.getWidth() > 0 && item.getWidth() < items.getWidth() / 2);

        // Tapped, the frame pack downloads and the frame goes on the frame layer (effect 1).
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        Device.waitFor(() -> session.engine.findEffect(1) != null && session.engine.findEffect(1).getData() != null);
        FrameSequenceLoader frames = (FrameSequenceLoader) session.engine.findEffect(1);
        FrameEffectData frame = (FrameEffectData) frames.getData();
        assertEquals("503", frame.name);
        assertTrue(new File(frame.folder, "glow.png").isFile());
        assertEquals(1, frame.frames.size());

        // "None" takes it off.
        items.scrollToPosition(0);
        Device.run(1);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertNull(frames.getData());
    }

    static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = firstList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void anAnimationFromTheServerGoesOnTheAnimationLayerAtTheChosenSpeed() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_animations.txt");
        Device.waitFor(() -> new File(list).isFile());
        // The animation list is read once a process (an earlier test's editor may have read it before it was fetched).
        ReflectionHelpers.setStaticField(app.animation.ui.AnimationCategoryCache.class, "instance", null);
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "animation");
        Device.run(1);
        RecyclerView items = firstList(panel.getView());
        // "None" and the server's animation (one category: no tab strip).
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the animation downloads and goes on the animation layer (effect 2).
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        Device.waitFor(() -> session.engine.findEffect(2) != null && session.engine.findEffect(2).getData() != null);
        ParticleOverlay animation = (ParticleOverlay) session.engine.findEffect(2);
        AnimationState state = (AnimationState) animation.getData();
        assertEquals("601", state.id);
        assertEquals("spark.png", state.config.getResourceList().get(0).getIcon());

        // The speed bar's release sets the speed: far right is twice as fast.
        IntensityBar bar = editor.findViewById(R.id.makeup_intensity_bar);
        bar.listener.onIntensityChanged(bar, 10, 2);
        assertEquals(2f, ((AnimationState) animation.getData()).speedFactor, 0f);

        // "None" takes it off.
        items.scrollToPosition(0);
        Device.run(1);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertNull(animation.getData());
    }

    /** An animation's emitter started in burst mode (a looping animation's) and cancelled takes its overlay off. */
    @Test
    public void aCancelledBurstEmitterLeavesItsContainer() {
        android.widget.FrameLayout container = new android.widget.FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());
        particle.ParticleEmitter emitter = new particle.ParticleEmitter(container, 10,
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888), 1000, 100);
        emitter.setMode(2);
        emitter.start(50, 0, 10);
        emitter.advanceTo(500);
        emitter.cancel();
        assertEquals(0, container.getChildCount());
    }

    static boolean holds(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (holds(((android.view.ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A frame list that came back empty opens the frames panel with no frames. */
    @Test
    public void anEmptyFrameListOpensTheFramesPanelEmpty() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_frames.txt");
        Device.waitFor(() -> new File(list).isFile());
        String stored = com.SelneTix.tools.FileUtil.readFile(list);
        com.SelneTix.tools.FileUtil.writeString(list, "[]");
        ReflectionHelpers.setStaticField(app.frame.FrameDataCache.class, "instance", null);
        try {
            Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "frames");
            RecyclerView frames = panel.getView().findViewById(R.id.frameRecyclerView);
            assertEquals(0, frames.getAdapter().getItemCount());
        } finally {
            com.SelneTix.tools.FileUtil.writeString(list, stored);
            ReflectionHelpers.setStaticField(app.frame.FrameDataCache.class, "instance", null);
        }
    }

    @Test
    public void theFrameHelpVideoShowsOnTheFirstOpenOnly() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_frames.txt");
        Device.waitFor(() -> new File(list).isFile());
        ReflectionHelpers.setStaticField(app.frame.FrameDataCache.class, "instance", null);
        // The looks tab's help, shown on the editor's first open, is closed first (its close button).
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_close).performClick();
        MakeupEditorTest.openPanel(editor, "Design", "frames");
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(holds(help.getWindow().getDecorView(), app.help2.HelpVideoView.class));
        // Until its video plays, it shows the bundled help picture (the frames' green one).
        android.widget.ImageView thumb = help.findViewById(R.id.help_video_thumb);
        Media.waitFor(() -> !(thumb.getDrawable() instanceof android.graphics.drawable.ColorDrawable));
        // A picture that was not cached yet fades in over the placeholder (the last layer).
        android.graphics.drawable.Drawable shown = thumb.getDrawable() instanceof android.graphics.drawable.TransitionDrawable
                ? ((android.graphics.drawable.TransitionDrawable) thumb.getDrawable()).getDrawable(1) : thumb.getDrawable();
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) shown).getBitmap();
        assertEquals(0xFF4CAF50, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        // Closed, then the panel opened again: the help is remembered and not shown again (the looks' and the
        // frames' help are the two shown).
        help.dismiss();
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);
        MakeupEditorTest.openPanel(editor, "Design", "frames");
        assertEquals(2, org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> holds(d.getWindow().getDecorView(), app.help2.HelpVideoView.class)).count());
    }

    @Test
    public void aBundledLayoutGoesOnTheLayoutLayerWithItsFrameWidthAndNoneTakesItOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "layout");
        Device.run(1);
        RecyclerView items = panel.getView().findViewById(R.id.list);
        // "None" and the bundled layout (global/<lang>/layoutInfo.json).
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the layout (layout/split2.json) goes on the layout layer (effect 9).
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(1);
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        app.layout.frame.FrameLayoutProcessor layout = (app.layout.frame.FrameLayoutProcessor) session.engine.findEffect(9);
        com.jalsario.layout.data.LayoutData data = (com.jalsario.layout.data.LayoutData) layout.getData();
        assertEquals("11001", data.layoutKey);
        assertEquals(2, data.layers.size());
        assertEquals(4f, layout.getFrameWidth(), 0f);

        // Custom mode: the width target's seek bar sets the frame width as it is dragged.
        panel.getView().findViewById(R.id.seclect_custom).performClick();
        panel.getView().findViewById(R.id.top).performClick();
        com.jalsario.video.widget.hintseekbar.HintSeekBar width = panel.getView().findViewById(R.id.hinted_seek_bar);
        width.setProgress(12);
        width.onProgressChanged(null, 12, true);
        assertEquals(12f, layout.getFrameWidth(), 0f);

        // "None" takes it off.
        panel.getView().findViewById(R.id.seclect_basic).performClick();
        items.scrollToPosition(0);
        Device.run(1);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertNull(layout.getData());
    }

    /** Closed and opened again, the layout panel takes a tapped layout as the first time; the closed one hears none. */
    @Test
    public void theLayoutPanelOpenedAgainTakesALayout() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        MakeupEditorTest.openPanel(editor, "Design", "layout");
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "layout");
        Device.run(1);
        RecyclerView items = panel.getView().findViewById(R.id.list);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(1);
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        app.layout.frame.FrameLayoutProcessor layout = (app.layout.frame.FrameLayoutProcessor) session.engine.findEffect(9);
        assertEquals("11001", ((com.jalsario.layout.data.LayoutData) layout.getData()).layoutKey);
        assertTrue(panel.getView().findViewById(R.id.seclect_custom).isEnabled());
    }

    @Test
    public void theTextPanelPutsTheExampleTextOnTheTextLayer() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "text");
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).containsAll(List.of("Style", "Fill", "Color", "Gradient", "Font")));

        // Shown, the panel puts the example text, in the default style, on the text layer (effect 8).
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        app.sticker.text.TextStickerController text = (app.sticker.text.TextStickerController) session.engine.findEffect(8);
        assertEquals(editor.getString(R.string.text_example), text.getData().getTextContent());
        assertTrue(text.getData().isExample());
    }

    @Test
    public void anOverlayFromTheServerGoesOnTheOverlayLayerAndComesOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        // The overlay list the app fetched at its start, from the local server.
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/feature_overlay_list.txt");
        Device.waitFor(() -> new File(list).isFile());
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "overlay");
        Device.run(1);
        Device.waitFor(() -> MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Light"));
        assertTrue(MakeupEditorTest.texts(panel.getView(), new ArrayList<>()).contains("Light"));
        RecyclerView items = panel.getView().findViewById(R.id.recycler_view);
        // "None" and the server's overlay.
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the overlay pack downloads and unzips, then goes on the overlay layer (effect 6).
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        Device.waitFor(() -> session.engine.findEffect(6) != null);
        EffectStickerPlayer overlay = (EffectStickerPlayer) session.engine.findEffect(6);
        assertEquals("711", overlay.getData().id);
        assertTrue(new File(overlay.getData().path, "glow_1.png").isFile());

        // "None" takes it off: the layer is left with none.
        items.scrollToPosition(0);
        Device.run(1);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertEquals("0", overlay.getData().id);
        assertNull(overlay.getData().path);
    }
}
