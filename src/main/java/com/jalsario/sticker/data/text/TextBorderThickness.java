/*
 * Text border setting: a color from TextColor plus an integer size, with equality and copy
 * covering both.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

@Keep
public class TextBorderThickness extends TextColor {

    private int size;

    public TextBorderThickness(int size, String color) {
        super(color);
        this.size = size;
    }

    /**
     * Requires equal size, and compares colors through TextStyleUtils.equalsOrBothEmpty rather
     * than String.equals.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextBorderThickness)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextBorderThickness that = (TextBorderThickness) obj;
        return this.size == that.size && TextStyleUtils.equalsOrBothEmpty(getColor(), that.getColor());
    }


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    /**
     * Returns the subclass type, so copying a border never loses its size.
     */
    @Override
    public TextBorderThickness copy() {
        return new TextBorderThickness(size, getColor());
    }
}
