/*
 * Drives the editor through the Faves tab in Robolectric: a lipstick is picked, the makeup is
 * saved as a look, a second save of the same makeup is refused, and a second lipstick is saved as
 * another look. A fresh editor then lists both, applies the first, and renames and deletes it.
 * strip reads whichever list the panel container holds, and lipstickColour reads the lipstick
 * session from the EffectManager singleton. Both are polled between steps to follow the
 * asynchronous work.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.server.respnse.LookCategory;
import com.jalsario.video.widget.IntensityBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.PathConfig;
import app.makeup4.EffectManager;
import app.makeup4.MakeupController;
import app.makeup4.MakeupEditorController;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLLipstickUnionEditSession;

/** The editor's Faves tab: the makeup on the video saved as a look, listed, applied, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class FavesTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Reuses MakeupEditorTest's teardown, the same call made mid-test before the fresh editor
        // is opened.
        new MakeupEditorTest().tearDown();
    }

    static RecyclerView strip(VideoMakeupActivity editor) {
        // Looked up on each call rather than kept, so it follows whichever panel the container
        // holds at that moment.
        return editor.findViewById(R.id.makeup_panel_container).findViewById(R.id.recycler_view);
    }

    static int lipstickColour() {
        // The lipstick session is looked up by its key on the shared EffectManager, so it reflects
        // whichever editor is current.
        APLLipstickUnionEditSession lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        // Masks off the alpha byte so callers compare plain RGB, e.g. 0xFFC8646E & 0xFFFFFF gives
        // 0xC8646E.
        return lips.getColorValue() & 0xFFFFFF;
    }

    @Test
    public void aSavedLookIsListedAppliedRenamedAndDeleted() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        RecyclerView colours = MakeupEditorTest.openPanel(editor, "Lips", "lipstick").getView().findViewById(R.id.lipList);
        // The lipstick picked here is the one the first saved look later puts back, checked as
        // 0xC8646E.
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.run(1);
        editor.findViewById(R.id.makeup_panel_close).performClick();
        // The preview shows a frame (once the player has cached the clip's frames); the thumbnail is cut from it.
        MakeupEditorController controller = MakeupEditorTest.field(editor, "editor");
        MakeupController renderer = MakeupEditorTest.field(editor, "renderer");
        // Re-seeks on every poll, because a single seek may land before the player has cached
        // frames; a face width of 90 shows a frame was processed.
        Media.waitFor(() -> {
            controller.seekTo(0);
            return renderer.getEditSession().getFaceWidth() == 90;
        });
        // Save: the look is listed after "None", selected, with its thumbnail cut from the preview.
        MakeupEditorTest.openPanel(editor, "Faves", "Save");
        // Two items means "None" plus the newly saved look.
        Media.waitFor(() -> strip(editor).getAdapter().getItemCount() == 2);
        Device.run(1);
        // Index 1 is taken as the new look, matching its strip position after "None".
        LookCategory.LookInfo look = renderer.getLookList(false).get(1);
        assertEquals(List.of("None", "Look1"), MakeupEditorTest.texts(strip(editor), new ArrayList<>()));
        assertTrue(new File(look.getLookPath()).isFile());
        // The thumbnail is checked by its decoded width, 344.
        assertEquals(344, android.graphics.BitmapFactory.decodeFile(look.getThumbPath()).getWidth());
        assertTrue(strip(editor).findViewHolderForAdapterPosition(1).itemView.isSelected());

        // The same makeup again is refused.
        MakeupEditorTest.openPanel(editor, "Faves", "Save");
        Media.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This look is already saved", ShadowToast.getTextOfLatestToast());
        assertEquals(2, strip(editor).getAdapter().getItemCount());
        // Another lipstick is another look.
        RecyclerView others = MakeupEditorTest.openPanel(editor, "Lips", "lipstick").getView().findViewById(R.id.lipList);
        // A different colour position makes the makeup differ, so this save is not refused as a
        // duplicate.
        others.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.run(1);
        editor.findViewById(R.id.makeup_panel_close).performClick();
        MakeupEditorTest.openPanel(editor, "Faves", "Save");
        Media.waitFor(() -> strip(editor).getAdapter().getItemCount() == 3);
        LookCategory.LookInfo second = renderer.getLookList(false).get(2);

        // A fresh editor lists them; a tap on the first puts its lipstick on the session, and the bar sets the look's intensity.
        new MakeupEditorTest().tearDown();
        VideoMakeupActivity fresh = MakeupEditorTest.openEditor();
        MakeupEditorTest.openPanel(fresh, "Faves", "");
        // Checked first so that the wait below proves the tap applied the colour, rather than it
        // being there from the start.
        assertFalse(lipstickColour() == 0xC8646E);
        strip(fresh).findViewHolderForAdapterPosition(1).itemView.performClick();
        Media.waitFor(() -> lipstickColour() == 0xC8646E);
        assertEquals(0xC8646E, lipstickColour());
        IntensityBar bar = fresh.findViewById(R.id.makeup_intensity_bar);
        assertTrue(bar.isShown());
        // The listener is called directly, as a drag of the bar would, setting intensity 50 on the
        // current action's look.
        bar.listener.onIntensityChanged(bar, 50, 2);
        assertEquals(50, EffectManager.getInstance().getAction().look.intensity);
        assertTrue(EffectManager.getInstance().getAction().look.isMyLook);

        // A long tap offers rename: the typed name is listed and kept.
        strip(fresh).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option1_layout).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        // OK is drawn in a colour of its own on the dialog.
        Device.run(1);
        // The decor view is drawn into a bitmap, and the pixels inside the OK button's window
        // bounds are collected.
        android.view.View ok = rename.getActionButton(DialogAction.POSITIVE), window = rename.getWindow().getDecorView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2];
        // getLocationInWindow gives coordinates relative to the window, matching the bitmap drawn
        // from the decor view.
        ok.getLocationInWindow(at);
        java.util.Set<Integer> inks = new java.util.HashSet<>();
        for (int x = at[0]; x < at[0] + ok.getWidth(); x++) for (int y = at[1]; y < at[1] + ok.getHeight(); y++) inks.add(drawn.getPixel(x, y));
        // More than one distinct colour means the button drew something over its background, not a
        // single flat fill.
        assertTrue(inks.size() > 1);
        rename.getInputEditText().setText("Party");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        Device.run(1);
        // The renamed look keeps its place, and the second save was named Look2.
        assertEquals(List.of("None", "Party", "Look2"), MakeupEditorTest.texts(strip(fresh), new ArrayList<>()));
        // The new name is also written to the faves file, so it outlasts the editor.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(PathConfig.favesNewFilePath).toPath())).contains("Party"));

        // And delete: the look and its files go, the other stays.
        strip(fresh).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // The second option of the long-tap menu deletes the look.
        options.findViewById(R.id.option2_layout).performClick();
        Device.run(1);
        assertEquals(List.of("None", "Look2"), MakeupEditorTest.texts(strip(fresh), new ArrayList<>()));
        assertFalse(new File(look.getLookPath()).exists());
        assertFalse(new File(look.getThumbPath()).exists());
        // Deleting one look leaves the other look's file in place.
        assertTrue(new File(second.getLookPath()).isFile());
    }
}
