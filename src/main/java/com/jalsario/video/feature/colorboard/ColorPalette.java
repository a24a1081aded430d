/*
 * Room entity for one saved color: the int color is the primary key and templateKey groups the
 * rows.
 */
package com.jalsario.video.feature.colorboard;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
@Keep
public class ColorPalette {
    @PrimaryKey
    public int color;
    @NonNull
    public String templateKey;
}
