/*
 * Describes a text shadow as a blur, horizontal and vertical offsets and an opacity percentage, on
 * top of the color kept by TextColor. The clicked flag is copied but not compared, so a copy and
 * its source stay equal even if only one of them is later marked clicked.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

@Keep
public class TextShadow extends TextColor {
    private int blur;
    private int horizontal;
    private int vertical;
    private int opacity;
    private Boolean clicked = false;

    public TextShadow(int blur, int opacity, int horizontal, int vertical, String color) {
        super(color);
        this.blur = blur;
        this.opacity = opacity;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public TextShadow copy() {
        // The color is read through getColor because it is held by the superclass.
        TextShadow textShadow = new TextShadow(blur, opacity, horizontal, vertical, this.getColor());
        textShadow.setClicked(clicked);
        return textShadow;
    }


    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null || !(obj instanceof TextShadow)) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        TextShadow textShadow = ((TextShadow) obj);
        // Only the four numbers and the color decide equality; clicked is left out.
        return blur == textShadow.blur
                && opacity == textShadow.opacity
                && horizontal == textShadow.horizontal
                && vertical == textShadow.vertical
                && TextStyleUtils.equalsOrBothEmpty(getColor(), textShadow.getColor());
    }

    public int getBlur() {
        return this.blur;
    }

    /**
     * Maps the 0–100 percentage onto a 0–255 alpha and drops the fraction: 50 gives 127.5,
     * returned as 127, and 100 gives 255. No clamping is done, so a value outside 0–100 maps
     * outside 0–255.
     */
    public int getComputeOpacity() {
        return (int) ((255.0f * ((float) this.getOpacity()) / 100.0f));
    }

    public int getHorizontal() {
        return this.horizontal;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public int getVertical() {
        return this.vertical;
    }

    /**
     * Returns a boxed Boolean that starts as false, but setClicked accepts null, which would then
     * come back as null.
     */
    public Boolean isClicked() {
        return clicked;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public void setClicked(Boolean clicked) {
        this.clicked = clicked;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }
}
