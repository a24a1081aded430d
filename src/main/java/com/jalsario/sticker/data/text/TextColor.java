/*
 * Serializable base that stores a color string; subclasses add their own fields and override copy
 * and equals.
 */
package com.jalsario.sticker.data.text;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TextColor implements Serializable {
    private String color;

    public TextColor(String color) {
        setColor(color);
    }

    public TextColor copy() {
        return new TextColor(getColor());
    }

    public String getColor() {
        return color;
    }

    /**
     * Returns a 7-character color (#RRGGBB) with an opaque alpha prepended,
     * any other color unchanged.
     *
     * @return
     */
    public String getCompletionColor() {
        String finalColor = color;
        // Example: "#123456" becomes "#FF123456"; "#80123456", an empty string or null come back
        // unchanged.
        if (!TextUtils.isEmpty(color) && color.length() == 7) {
            finalColor = "#FF" + color.substring(1);
        }
        return finalColor;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
