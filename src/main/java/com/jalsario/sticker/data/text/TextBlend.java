/*
 * Value object for a text layer's blend mode and opacity, with copy, equality on both fields and a
 * conversion of opacity to a 0 to 255 scale.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class TextBlend {

    private int blendMode;

    private int opacity;

    public TextBlend copy() {
        return new TextBlend(blendMode, opacity);
    }

    /**
     * Equal only when both blendMode and opacity match.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextBlend)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextBlend textBlend = (TextBlend) obj;
        return this.blendMode == textBlend.blendMode && this.opacity == textBlend.opacity;
    }

    public TextBlend(int blendMode, int opacity) {
        this.blendMode = blendMode;
        this.opacity = opacity;
    }

    public int getBlendMode() {
        return blendMode;
    }

    /**
     * Scales opacity from 0 to 100 to 0 to 255 with truncation: 50 gives 127.5, cast down to 127;
     * 100 gives 255.
     */
    public int getComputeOpacity() {
        return (int) (getOpacity() * 255f / 100);
    }

    public int getOpacity() {
        return opacity;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }


    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
