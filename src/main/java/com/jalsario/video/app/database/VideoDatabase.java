/*
 * Room database type whose one accessor returns the DAO for the colour-palette table.
 */
package com.jalsario.video.app.database;

import androidx.room.RoomDatabase;

import com.jalsario.video.feature.colorboard.ColorPaletteDao;

public abstract class VideoDatabase extends RoomDatabase {

  public abstract ColorPaletteDao colorPaletteDao();
}
