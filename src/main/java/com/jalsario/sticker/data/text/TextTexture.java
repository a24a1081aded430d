/*
 * Names a texture by a type code and a texture string, with an absolute path that copy carries
 * over but equals and hashCode ignore. isValid decides whether the texture can be used from the
 * type and that path.
 */
package com.jalsario.sticker.data.text;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

import app.assets.FileUtils;

@Keep
public class TextTexture {
    private String absolutePath;
    private String texture;
    private int type;

    public TextTexture(final int type, final String texture) {
        this.type = type;
        this.texture = texture;
    }

    public TextTexture copy() {
        TextTexture textTexture = new TextTexture(type, texture);
        textTexture.setAbsolutePath(absolutePath);
        return textTexture;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null || !(obj instanceof TextTexture)) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        TextTexture textTexture = ((TextTexture) obj);
        return type == textTexture.type
                && TextStyleUtils.equalsOrBothEmpty(texture, textTexture.texture);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares; a null or empty texture contributes
        // 0, so type 2 with no texture hashes to 62.
        return 31 * type + (TextUtils.isEmpty(texture) ? 0 : texture.hashCode());
    }

    public String getAbsolutePath() {
        return this.absolutePath;
    }

    public String getTexture() {
        return this.texture;
    }

    public int getType() {
        return this.type;
    }

    public boolean isValid() {
        // For type 0 a non-empty path is enough and no file is checked; any other type, or type 0
        // with an empty path, needs the file to exist.
        if (getType() == 0 && !TextUtils.isEmpty(getAbsolutePath())) {
            return true;
        }
        return FileUtils.fileExists(getAbsolutePath());
    }


    public void setAbsolutePath(final String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setTexture(final String texture) {
        this.texture = texture;
    }

    public void setType(final int type) {
        this.type = type;
    }
}
