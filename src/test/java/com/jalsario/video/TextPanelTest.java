package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.sticker.data.StickerMatrixInfo;
import com.jalsario.sticker.data.text.TextStyleData;
import com.jalsario.sticker.visual.sticker.DrawableSticker;
import com.jalsario.sticker.visual.sticker.Sticker;
import com.jalsario.sticker.visual.sticker.StickerView2;
import com.jalsario.sticker.visual.sticker.TextSticker;
import com.jalsario.video.feature.design.text.visual.EditTextActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.RouteFragment;
import com.jalsario.video.widget.hintseekbar.HintSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.sticker.text.TextStickerController;
import app.template.MakeupConfig;
import makeup.text.TextTemplateManager;

/**
 * The editor's text panel (Design, "text"): its tabs' items and picks go onto the text layer's style (effect 8), and
 * the text editor's result comes back onto it. The style and texture lists are the ones the app fetched from the local
 * server at its start; fill and font lists are bundled.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class TextPanelTest {

    VideoMakeupActivity editor;
    Fragment panel;
    TextStickerController text;

    @After
    public void tearDown() throws ReflectiveOperationException {
        new MakeupEditorTest().tearDown();
    }

    /**
     * Opens the text panel, then does what the engine's first drawn frames do to the text layer (no GL here): it shows
     * its sticker view and places the example text on it, which the panel hears through the listener it registered.
     */
    void openTextPanel() throws Exception {
        editor = MakeupEditorTest.openEditor();
        for (String list : List.of("template_text_style.txt", "template_text_texture.txt")) {
            String path = MakeupConfig.getInstance().translate("/opendir/content/%s/" + list);
            Device.waitFor(() -> new File(path).isFile());
        }
        // The lists are read once a process (an earlier test's editor may have read them before they were fetched).
        ReflectionHelpers.setStaticField(TextTemplateManager.class, "instance", null);
        panel = MakeupEditorTest.openPanel(editor, "Design", "text");
        app.makeup.MakeupController session = ((app.makeup4.MakeupController) MakeupEditorTest.field(editor, "renderer")).getEditSession();
        text = (TextStickerController) session.engine.findEffect(8);
        Object layer = ReflectionHelpers.getField(text, "layer");
        ReflectionHelpers.callInstanceMethod(layer, "setViewVisible", ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(layer, "applyTextStyle", ClassParameter.from(TextStyleData.class, text.getData()), ClassParameter.from(StickerMatrixInfo.class, null));
        Device.run(1);
    }

    void tap(RecyclerView items, int position) {
        items.scrollToPosition(position);
        Device.run(1);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.run(1);
    }

    RecyclerView tab(String name) {
        EditorContentTest.clickText(panel.getView(), name);
        Device.run(1);
        return EditorContentTest.firstList(panel.getView());
    }

    @Test
    public void aStyleFromTheServerDownloadsWithItsTextureAndGoesOnTheTextLayerAndNoneTakesItOff() throws Exception {
        openTextPanel();
        RecyclerView styles = EditorContentTest.firstList(panel.getView());
        // "None" and the server's two styles.
        assertEquals(3, styles.getAdapter().getItemCount());

        // Tapped, the style downloads, then the texture it names, and it goes on the text layer with its bundled font.
        tap(styles, 2);
        Device.waitFor(() -> "1602".equals(text.getData().id));
        TextStyleData style = text.getData();
        assertEquals("texture", style.getColorMode());
        assertTrue(new File(style.getTextTexture().getAbsolutePath()).isFile());
        assertEquals("text/font/font_06.ttf", style.getTextFont().getAbsolutePath());
        assertEquals(editor.getString(R.string.text_example), style.getTextContent());

        tap(styles, 1);
        Device.waitFor(() -> "1601".equals(text.getData().id));
        assertEquals("#FFE53935", text.getData().getTextColor());

        // "None" gives the plain style.
        tap(styles, 0);
        assertEquals("0", text.getData().id);
        assertEquals(new TextStyleData().getTextColor(), text.getData().getTextColor());
    }

    @Test
    public void fillTextureAndFontItemsGoOnTheTextLayersStyle() throws Exception {
        openTextPanel();
        // Fill (bundled): "none" and two fills; a fill sets its template and bundled shape config, "none" takes it off.
        EditorContentTest.clickText(panel.getView(), "Fill");
        Device.run(1);
        RecyclerView fills = panel.getView().findViewById(R.id.text_list_panel).findViewById(R.id.text_recycler);
        assertEquals(3, fills.getAdapter().getItemCount());
        tap(fills, 1);
        assertEquals("fill_01", text.getData().getTextFill().getTemplate());
        assertEquals("#FFFFD54F", text.getData().getTextFill().getTextFillConfig().getColor());
        tap(fills, 0);
        assertEquals("none", text.getData().getTextFill().getTemplate());

        // Texture (from the server): tapped, the texture downloads and goes on the style.
        RecyclerView textures = tab("Texture");
        assertEquals(2, textures.getAdapter().getItemCount());
        tap(textures, 0);
        Device.waitFor(() -> "1901".equals(text.getData().getTextTexture().getTexture()));
        assertTrue(new File(text.getData().getTextTexture().getAbsolutePath()).isFile());
        assertEquals("texture", text.getData().getColorMode());

        // Font (bundled): the font goes on the style from the app's assets, and loads.
        RecyclerView fonts = tab("Font");
        assertEquals(2, fonts.getAdapter().getItemCount());
        tap(fonts, 1);
        assertEquals("font_06", text.getData().getTextFont().getFont());
        assertNotNull(text.getData().getTextFont().getCurrentTypeFace(editor));
    }

    /** A downloaded font list cut short (a broken download) is deleted, and the bundled fonts are listed. */
    @Test
    public void aBrokenDownloadedFontListGivesWayToTheBundledOne() throws Exception {
        RuntimeEnvironment.getApplication();
        File list = new File(MakeupConfig.getInstance().translate("/opendir/content/%s/template_fonts.txt"));
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "{\"result\":[{\"items\":[".getBytes());
        ReflectionHelpers.setStaticField(TextTemplateManager.class, "instance", null);
        assertEquals(2, TextTemplateManager.getInstance().getItemsByTab("textFont").size());
        assertFalse(list.exists());
    }

    @Test
    public void colourGradientAndBlendPicksChangeTheTextLayersStyle() throws Exception {
        openTextPanel();
        // Colour: the bundled text colours (recommendColor/Text.ini) after the picker entry.
        RecyclerView colours = tab("Color");
        assertEquals(4, colours.getAdapter().getItemCount());
        tap(colours, 2);
        assertEquals("color", text.getData().getColorMode());
        assertEquals("#E53935", text.getData().getTextColor());

        // Gradient: the angle bar sets the gradient's angle.
        tab("Gradient");
        com.jalsario.video.widget.hintseekbar.SimpleHorizontalSeekBarLayout angle = panel.getView().findViewById(R.id.text_seek_first);
        angle.onProgressChanged(angle.getId(), 90, 0, 0);
        assertEquals("gradient", text.getData().getColorMode());
        assertEquals(90, text.getData().getTextGradient().getDegree());

        // Blend: the bar sets the text's opacity.
        tab("Blend");
        HintSeekBar blend = panel.getView().findViewById(R.id.seekbar);
        blend.setProgress(40);
        blend.onProgressChanged(null, 40, true);
        assertEquals(40, text.getData().getTextBlend().getOpacity());
    }

    @Test
    public void aReopenedTextPanelGoesBackToItsFirstTabOnceTheTextIsGone() throws Exception {
        openTextPanel();
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);
        panel = MakeupEditorTest.openPanel(editor, "Design", "text");
        assertEquals(4, tab("Color").getAdapter().getItemCount());

        // The text layer's stickers are taken off: the open panel, not the closed one, shows the styles again.
        text.setStickers(new java.util.ArrayList<>(), false);
        Device.run(1);
        assertEquals(3, EditorContentTest.firstList(panel.getView()).getAdapter().getItemCount());
    }

    /** The text editor the editor started (through the route's result fragment). */
    ShadowActivity.IntentForResult started() {
        Device.run(1);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        while (!EditTextActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                started = shadowOf(editor).getNextStartedActivityForResult();
        }
        return started;
    }

    /**
     * The text editor closes and the system hands its result to the editor. A splash the app showed over the editor
     * as it opened (its re-entry rule, the editor being the process's first screen) was started by a route through
     * the same launcher and closed before, so its result came back first.
     */
    void finish(ShadowActivity.IntentForResult started, EditTextActivity edit) {
        long splashes = editor.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RouteFragment).count() - 1;
        for (int i = 0; i < splashes; i++) {
            ReflectionHelpers.callInstanceMethod(Activity.class, editor, "onActivityResult", ClassParameter.from(int.class, started.requestCode),
                    ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, editor, "onActivityResult", ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, shadowOf(edit).getResultCode()), ClassParameter.from(Intent.class, shadowOf(edit).getResultIntent()));
    }

    @Test
    public void theTextEditorPutsTheTypedTextAndAlignmentOnTheTextLayer() throws Exception {
        openTextPanel();
        // A double tap on the text: the sticker view tells the layer's listener, which opens the text editor.
        Object layer = ReflectionHelpers.getField(text, "layer");
        StickerView2.StickerOperationListener listener = ReflectionHelpers.getField(layer, "listener");
        StickerView2 view = ReflectionHelpers.getField(layer, "stickerView");
        TextSticker sticker = (TextSticker) view.getLatestSticker();

        listener.onStickerEdit(sticker);
        ShadowActivity.IntentForResult started = started();
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.text)).setText("Hello");
        edit.findViewById(R.id.align_right).performClick();
        edit.findViewById(R.id.submit_button).performClick();
        assertTrue(edit.isFinishing());
        finish(started, edit);
        Device.run(1);
        assertEquals("Hello", text.getData().getTextContent());
        assertEquals(3, text.getData().getTextFormat().getAlignType());
        assertTrue(!text.getData().isExample());

        // Emptied, the text is not taken; closed, the editor leaves the text as it was.
        listener.onStickerEdit(sticker);
        started = started();
        edit = Robolectric.buildActivity(EditTextActivity.class, started.intent).setup().get();
        ((EditText) edit.findViewById(R.id.text)).setText("");
        edit.findViewById(R.id.submit_button).performClick();
        assertTrue(!edit.isFinishing());
        edit.findViewById(R.id.exit_button).performClick();
        finish(started, edit);
        Device.run(1);
        assertEquals("Hello", text.getData().getTextContent());
    }

    /** A first tap on a sticker selects it; only a tap on the sticker already selected focuses it. */
    @Test
    public void onlyATapOnTheSelectedStickerFocusesIt() {
        StickerView2 view = new StickerView2(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        List<Sticker> focused = new ArrayList<>();
        view.setOnStickerOperationListener(new StickerView2.StickerOperationListener() {
            @Override
            public void onStickerFocused(@NonNull Sticker sticker) {
                focused.add(sticker);
            }
        });
        GradientDrawable shape = new GradientDrawable();
        shape.setSize(100, 100);
        view.addSticker(new DrawableSticker(shape));
        view.clearSelection();

        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, 200, 200, 0));
        }
        assertEquals(0, focused.size());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.onTouchEvent(MotionEvent.obtain(1000, 1000, action, 200, 200, 0));
        }
        assertEquals(List.of(view.getLatestSticker()), focused);
    }
}
