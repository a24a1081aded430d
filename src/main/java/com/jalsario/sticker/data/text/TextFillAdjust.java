/*
 * Fill adjustment: a color, an opacity on a 0 to 100 scale and a changeColor flag, with equality
 * and copy over all three.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

@Keep
public class TextFillAdjust extends TextColor {
    private boolean changeColor;
    /**
     * Defaults to 100, the top of the 0 to 100 scale that getComputeOpacity converts.
     */
    private int opacity = 100;

    public TextFillAdjust() {
        super("#FF000000");
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextFillAdjust)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextFillAdjust that = (TextFillAdjust) obj;
        return this.opacity == that.opacity && isChangeColor() == that.isChangeColor() &&
                TextStyleUtils.equalsOrBothEmpty(getColor(), that.getColor());
    }

    /**
     * Converts to 0 to 255 with truncation: the default 100 gives 255, and 30 gives 76.5, cast
     * down to 76.
     */
    public int getComputeOpacity() {
        return (int) (getOpacity() * 255f / 100);
    }

    public int getOpacity() {
        return opacity;
    }

    public boolean isChangeColor() {
        return changeColor;
    }

    public void setChangeColor(boolean changeColor) {
        this.changeColor = changeColor;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public TextFillAdjust copy() {
        // Starts from the default constructor, then overwrites color, opacity and changeColor, so
        // none of the defaults survive in the copy.
        TextFillAdjust textFillAdjust = new TextFillAdjust();
        textFillAdjust.setColor(getColor());
        textFillAdjust.setOpacity(opacity);
        textFillAdjust.setChangeColor(changeColor);
        return textFillAdjust;
    }
}
