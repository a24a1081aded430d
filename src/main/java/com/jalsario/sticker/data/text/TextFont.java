/*
 * Font choice for text: a font name, a type and an absolute path, plus a lazily loaded Typeface
 * cached in the object. getCurrentTypeFace loads from app assets when type is 0 and from the file
 * system otherwise; setFont clears the cache so the next call loads again.
 */
package com.jalsario.sticker.data.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

@Keep
public class TextFont {
    private String font;
    private int type;
    /**
     * Cached result of getCurrentTypeFace; copy does not carry it, so a copy loads its own
     * Typeface.
     */
    Typeface typeface;
    private String absolutePath;

    public TextFont(int type, String font) {
        this.type = type;
        this.font = font;
    }

    /**
     * Copies type, font and absolutePath, but not the cached typeface.
     */
    public TextFont copy() {
        TextFont textFont = new TextFont(this.type, this.font);
        textFont.setAbsolutePath(getAbsolutePath());
        return textFont;

    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextFont)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextFont textFont = (TextFont) obj;
        // Compares type and absolutePath only; two fonts with different names but the same type
        // and path are equal.
        return this.type == textFont.type && TextStyleUtils.equalsOrBothEmpty(this.absolutePath, textFont.absolutePath);
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Typeface getCurrentTypeFace(Context context) {
        // Loads only when nothing is cached and a path is set; with an empty path this returns
        // null or whatever is already cached.
        if (typeface == null && !TextUtils.isEmpty(getAbsolutePath())) {
            try {
                // Type 0 treats the path as relative to the app's assets; any other type treats it
                // as a file-system path.
                if (type == 0) {
                    typeface = Typeface.createFromAsset(context.getAssets(), getAbsolutePath());
                } else {
                    typeface = Typeface.createFromFile(getAbsolutePath());
                }
            } catch (Exception e) {
                // On failure the stack trace is printed and typeface stays null, so the next call
                // tries to load again.
                e.printStackTrace();
            }
        }
        return typeface;
    }

    public String getFont() {
        return font;
    }

    public int getType() {
        return type;
    }

    /**
     * Does not clear the cached typeface; only setFont does.
     */
    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setFont(String font, int type, String absolutePath) {
        this.font = font;
        // Dropping the cache here makes the next getCurrentTypeFace load the new path instead of
        // returning the old font.
        typeface = null;
        setType(type);
        setAbsolutePath(absolutePath);
    }

    public void setType(int type) {
        this.type = type;
    }
}
