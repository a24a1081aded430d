package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsario.video.app.database.DatabaseManager;
import com.jalsario.video.feature.colorboard.ImageColorPickerActivity;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.RouteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import app.common2.SubscriptionPrefs;
import app.makeup4.EffectManager;
import app.makeup4.MakeupEditorController;
import app.video.playback.PlaybackController;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLLipstickUnionEditSession;

/** A subscriber's colour palette: a colour picked on the video's frame is kept for the panel and goes on its item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class ColorPaletteTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        SubscriptionPrefs.INSTANCE.saveSubscription(RuntimeEnvironment.getApplication(), false, 0L, null);
        new MakeupEditorTest().tearDown();
        // A colour a test picked stays in the store that the app opened; the next test opens its own.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void aColourPickedOnTheFrameIsKeptInTheLipstickPaletteGoesOnTheLipsAndIsDeletedInEditMode() throws Exception {
        SubscriptionPrefs.INSTANCE.saveSubscription(RuntimeEnvironment.getApplication(), true,
                System.currentTimeMillis() + 86_400_000L, "subscription_year");
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        // The frame at 750 ms is the clip's third (Media.addVideo).
        MakeupEditorController controller = MakeupEditorTest.field(editor, "editor");
        Media.waitFor(() -> {
            controller.seekTo(750);
            return PlaybackController.getInstance().getTimestamp() == 750_000;
        });
        int frameColour = Color.rgb(60, 100, 200);

        // The lipstick strip's picker entry opens the palette, empty.
        Fragment panel = MakeupEditorTest.openPanel(editor, "Lips", "lipstick");
        ((RecyclerView) panel.getView().findViewById(R.id.lipList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(1);
        View palette = editor.getSupportFragmentManager().findFragmentByTag("featureFragment_colorPalette").getView();
        RecyclerView colours = palette.findViewById(R.id.recyclerView);
        Device.waitFor(() -> palette.findViewById(R.id.toggle).getVisibility() == View.INVISIBLE);
        assertTrue(palette.findViewById(R.id.message).isShown());

        // Its picker opens over the frame; a touch on it picks the frame's colour.
        palette.findViewById(R.id.palette_add).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Device.waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivityForResult()) != null
                && ImageColorPickerActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
        assertEquals("Lipstick", started[0].intent.getStringExtra("modelName"));
        ImageColorPickerActivity picker = Robolectric.buildActivity(ImageColorPickerActivity.class, started[0].intent).setup().get();
        View board = picker.findViewById(R.id.colorPickerView);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, board.getWidth() / 2f, board.getHeight() / 2f, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, board.getWidth() / 2f, board.getHeight() / 2f, 0));
        Device.run(1);
        picker.findViewById(R.id.mIvTicket).performClick();
        assertEquals(frameColour, shadowOf(picker).getResultIntent().getIntExtra("selectColor", 0));
        // The fragments' results come back in the order they started screens: first those of a splash the app showed
        // over the editor as it opened (its re-entry rule), closed before (TextPanelTest.finish).
        long splashes = editor.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RouteFragment).count();
        for (int i = 0; i < splashes; i++) {
            shadowOf(editor).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
        }
        shadowOf(editor).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The palette lists it, kept for the lipstick, and the lipstick takes it.
        Device.waitFor(() -> colours.getAdapter().getItemCount() == 1);
        assertEquals(1, colours.getAdapter().getItemCount());
        assertFalse(palette.findViewById(R.id.message).isShown());
        assertEquals(frameColour, DatabaseManager.getInstance().database.colorPaletteDao().queryByKey("Lipstick").get(0).color);
        APLLipstickUnionEditSession lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        assertEquals(frameColour & 0xFFFFFF, lips.getColorValue() & 0xFFFFFF);

        // In edit mode its delete button takes it off the palette and out of the store.
        palette.findViewById(R.id.toggle).performClick();
        Device.run(1);
        colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteButton).performClick();
        Device.waitFor(() -> DatabaseManager.getInstance().database.colorPaletteDao().queryByKey("Lipstick").isEmpty());
        assertEquals(0, colours.getAdapter().getItemCount());
        assertTrue(palette.findViewById(R.id.message).isShown());
        assertTrue(DatabaseManager.getInstance().database.colorPaletteDao().queryByKey("Lipstick").isEmpty());
    }

    @Test
    public void aLipstickPanelOpenedAgainTakesAPaletteColour() throws Exception {
        SubscriptionPrefs.INSTANCE.saveSubscription(RuntimeEnvironment.getApplication(), true,
                System.currentTimeMillis() + 86_400_000L, "subscription_year");
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        MakeupEditorTest.openPanel(editor, "Lips", "lipstick");
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);

        // Opened again, its picker entry opens the palette, and the colour picked there goes on the lips.
        Fragment panel = MakeupEditorTest.openPanel(editor, "Lips", "lipstick");
        ((RecyclerView) panel.getView().findViewById(R.id.lipList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.run(1);
        editor.getSupportFragmentManager().findFragmentByTag("featureFragment_colorPalette")
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("selectColor", Color.rgb(60, 100, 200)));
        Device.run(1);
        APLLipstickUnionEditSession lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        assertEquals(Color.rgb(60, 100, 200) & 0xFFFFFF, lips.getColorValue() & 0xFFFFFF);

        // It opens once more after the pick, and the lips keep the colour.
        editor.findViewById(R.id.makeup_panel_close).performClick();
        Device.run(1);
        assertTrue(MakeupEditorTest.openPanel(editor, "Lips", "lipstick").isVisible());
        lips = (APLLipstickUnionEditSession) EffectManager.getInstance().getEditSessionByKey("Lipstick");
        assertEquals(Color.rgb(60, 100, 200) & 0xFFFFFF, lips.getColorValue() & 0xFFFFFF);
    }

    @Test
    public void coloursKeptByAnOlderVersionOfTheAppStayAfterAnUpdate() {
        // The palette's store as version 2 of the app left it, with one lipstick colour.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "/database/" + Locale.getDefault().getCountry() + "/edit.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `colorPalette` (`color` INTEGER NOT NULL, `templateKey` TEXT NOT NULL, PRIMARY KEY(`color`, `templateKey`))");
        old.execSQL("INSERT INTO colorPalette VALUES (?, ?)", new Object[]{Color.rgb(60, 100, 200), "Lipstick"});
        old.setVersion(2);
        old.close();

        // The updated app opens it, and the colour is still there.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        assertEquals(Color.rgb(60, 100, 200), DatabaseManager.getInstance().database.colorPaletteDao().queryByKey("Lipstick").get(0).color);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }
}
