/*
 * Room data-access object for ColorPalette rows. It lists the colors saved under a template key,
 * looks up one row by template key and color, inserts with replace-on-conflict and deletes.
 * queryAndInsert runs that lookup and inserts only when no row matches both fields.
 */
package com.jalsario.video.feature.colorboard;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.annotation.Keep;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
@Keep
public abstract class ColorPaletteDao {

    @Query("SELECT * FROM ColorPalette WHERE templateKey = :templateKey")
    public abstract List<ColorPalette> queryByKey(String templateKey);

    /**
     * Because color alone is the primary key, REPLACE overwrites a row with the same color even
     * when its templateKey differs.
     */
    @Insert(onConflict = REPLACE)
    public abstract void insert(ColorPalette colorPalette);

    @Query("SELECT * FROM ColorPalette WHERE templateKey =  :templateKey and color = :color")
    public abstract ColorPalette queryByKey(String templateKey, int color);

    public final boolean queryAndInsert(ColorPalette colorPalette) {
        ColorPalette palette = queryByKey(colorPalette.templateKey, colorPalette.color);
        if (palette == null) {
            // A row with this color under another templateKey is missed by the lookup, so this
            // insert replaces that row.
            insert(colorPalette);
            return true;
        }
        return false;
    }

    @Delete
    public abstract void delete(ColorPalette colorPalette);

}
