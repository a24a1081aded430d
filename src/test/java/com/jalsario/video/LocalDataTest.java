package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalsario.video.app.database.DatabaseManager;
import com.jalsario.video.feature.colorboard.ColorPalette;
import com.jalsario.video.feature.colorboard.ColorPaletteDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;

/**
 * The colour palette the editor keeps per template lives in the app's Room database (VideoDatabase, edit.db under
 * the app's files): what is stored there is read back after the database is opened anew, as on the app's next start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalDataTest {

    @After
    public void tearDown() throws Exception {
        Device.reset();
        restart();
    }

    @Test
    public void paletteColoursAreKeptAcrossARestart() throws ReflectiveOperationException {
        Device.prepare();
        Device.reset();
        RuntimeEnvironment.getApplication();
        ColorPaletteDao palette = DatabaseManager.getInstance().database.colorPaletteDao();
        assertTrue(palette.queryAndInsert(colour(0xFF3366, "lip_601")));
        assertTrue(palette.queryAndInsert(colour(0x112233, "lip_601")));
        assertTrue(palette.queryAndInsert(colour(0x445566, "eye_701")));
        assertFalse("a colour already kept for the template", palette.queryAndInsert(colour(0xFF3366, "lip_601")));
        palette.delete(colour(0x112233, "lip_601"));

        restart();
        palette = DatabaseManager.getInstance().database.colorPaletteDao();

        assertEquals(1, palette.queryByKey("lip_601").size());
        assertEquals(0xFF3366, palette.queryByKey("lip_601").get(0).color);
        assertEquals(0x445566, palette.queryByKey("eye_701", 0x445566).color);
        assertNull(palette.queryByKey("lip_601", 0x112233));
    }

    private static ColorPalette colour(int color, String templateKey) {
        ColorPalette palette = new ColorPalette();
        palette.color = color;
        palette.templateKey = templateKey;
        return palette;
    }

    /** Closes the database and forgets it, so the next use opens it from its file as a new process would. */
    private static void restart() throws ReflectiveOperationException {
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseManager manager = (DatabaseManager) instance.get(null);
        if (manager != null) manager.database.close();
        instance.set(null, null);
    }
}
