package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jalsario.melrivan.data.MelriVanData;
import com.jalsario.segment.data.SegmentData;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.makeup.MakeupController;
import background.BackgroundDataHolder;
import app.makeup4.EffectManager;
import app.template.MakeupConfig;
import segment.SegmentProcessor;
import segment.SegmentRenderer;

/**
 * The editor's panels that need the segmentation engine, on a phone that reports Vulkan 1.2 (Device.Vulkan12):
 * background replacement and quavivik effects in the Design tab, and the Smart Filters (presets) tab. Their lists
 * come from the local server, as the app fetched them at its start; the segmentation natives find no person here,
 * so the layers hold their content and draw nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class, Device.Vulkan12.class}, instrumentedPackages = "segment")
public class VulkanPanelsTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        new MakeupEditorTest().tearDown();
    }

    private static MakeupController session(VideoMakeupActivity editor) throws ReflectiveOperationException {
        return ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
    }

    @Test
    public void aBackgroundFromTheServerGoesOnTheSegmentLayerAndNoneTakesItOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_backgrounds.txt");
        Device.waitFor(() -> new File(list).isFile());
        String photo = Media.addImage("Camera", "photo.png", 100);
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "background");
        // The colour and album tabs, then the server's category.
        SlidingTabLayout tabs = panel.getView().findViewById(R.id.tab_layout);
        assertEquals(List.of("Color", "Album", "Scenes"), MakeupEditorTest.texts(tabs, new ArrayList<>()));
        RecyclerView items = panel.getView().findViewById(R.id.recycler_view_more);
        // The album lists the gallery's photos (after its own entry and the original), read from the media store.
        Device.waitFor(() -> BackgroundDataHolder.getInstance().getCategoryItems("key_album") != null);
        EditorContentTest.clickText(tabs, "Album");
        Device.run(1);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals(photo, BackgroundDataHolder.getInstance().getCategoryItems("key_album").get(2).fileUrl);
        EditorContentTest.clickText(tabs, "Scenes");
        Device.run(1);
        // "None" and the server's background.
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the background downloads and goes on the segment layer (effect 10) as its image.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = session(editor);
        SegmentData[] data = new SegmentData[1];
        Device.waitFor(() -> session.engine.findEffect(10) != null
                && (data[0] = ((SegmentProcessor) session.engine.findEffect(10)).getData()) != null);
        assertEquals("1601", data[0].id);
        assertEquals(1, data[0].type);
        assertTrue(new File(data[0].path).isFile());

        // "None" takes it off.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertNull(((SegmentProcessor) session.engine.findEffect(10)).getData());
    }

    @Test
    public void aClosedBackgroundPanelNoLongerFollowsTheTabsOfTheNextOne() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_backgrounds.txt");
        Device.waitFor(() -> new File(list).isFile());
        RecyclerView closedItems = MakeupEditorTest.openPanel(editor, "Design", "background").getView()
                .findViewById(R.id.recycler_view_more);
        RecyclerView.Adapter<?> colours = closedItems.getAdapter();
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);

        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "background");
        EditorContentTest.clickText(panel.getView().findViewById(R.id.tab_layout), "Scenes");
        Device.run(1);
        assertEquals(2, ((RecyclerView) panel.getView().findViewById(R.id.recycler_view_more)).getAdapter().getItemCount());
        // The closed panel stopped listening when it closed: its list keeps what it showed.
        assertSame(colours, closedItems.getAdapter());
    }

    @Test
    public void aQuavivikEffectFromTheServerGoesOnEffect12FromItsFolderAndNoneTakesItOff() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/ai_effect_list.txt");
        Device.waitFor(() -> new File(list).isFile());
        Fragment panel = MakeupEditorTest.openPanel(editor, "Design", "ai_effects");
        RecyclerView items = panel.getView().findViewById(R.id.recycler_view);
        // "None" and the server's effect.
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the effect's pack downloads and unzips, then goes on the quavivik effect (12), read from its folder.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        MakeupController session = session(editor);
        Device.waitFor(() -> session.engine.findEffect(12) != null && session.engine.findEffect(12).getData() != null);
        SegmentRenderer effect = (SegmentRenderer) session.engine.findEffect(12);
        MelriVanData data = effect.getData();
        assertEquals("1901", data.id);
        assertEquals(0.9f, data.loadResource(editor).VG.end, 0f);

        // "None" takes it off.
        items.scrollToPosition(0);
        Device.run(1);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertNull(effect.getData());
    }

    /** The lipstick colour on the session's makeup, or -1 when it has none. */
    private static int lipstick() {
        java.util.Map<?, ?> makeup = EffectManager.getInstance().engine.copyMakeupItems();
        Object item = makeup == null ? null : makeup.get(APLMakeupItemType.APLMakeupItemType_Lipstick);
        return item instanceof APLMakeupColorItem ? ((APLMakeupColorItem) item).getColorValue() & 0xFFFFFF : -1;
    }

    @Test
    public void aPresetFromTheServerAppliesItsOwnMakeup() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/preset_list.txt");
        Device.waitFor(() -> new File(list).isFile());
        // The presets tab shows the presets' list: the original and the server's preset.
        MakeupEditorTest.openPanel(editor, "Smart Filters", "");
        RecyclerView items = EditorContentTest.firstList(editor.findViewById(R.id.makeup_panel_container));
        assertEquals(2, items.getAdapter().getItemCount());

        // Tapped, the preset downloads and unzips; its style set names the custom makeup, its own style.mba, which
        // goes on the session.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.waitFor(() -> lipstick() == 0xB4325A);
        assertEquals(0xB4325A, lipstick());

        // The original takes every effect off, the preset's makeup too.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.run(1);
        assertEquals(-1, lipstick());
    }
}
