/*
 * Holds a two-color gradient as an angle plus start and end color strings, with a changed flag
 * that travels through copy and counts in equals. updateColor derives both colors from one input:
 * it puts an alpha prefix on the input when it lacks one, stores the result as the start color,
 * then stores the RGB inverse of that color as the end color.
 */
package com.jalsario.sticker.data.text;

import android.graphics.Color;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

import app.assets.ColorUtils;

@Keep
public class TextGradient {
    private int degree;
    private String endColor;
    private String startColor;
    private boolean changed;

    public TextGradient(final int degree, final String startColor, final String endColor) {
        this.degree = degree;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * The changed flag is carried over so that the copy compares equal to this instance.
     */
    public TextGradient copy() {
        TextGradient gradient = new TextGradient(degree, startColor, endColor);
        gradient.setChanged(isChanged());
        return gradient;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null || !(obj instanceof TextGradient)) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        TextGradient textGradient = ((TextGradient) obj);
        // Colors go through equalsOrBothEmpty rather than equals, and changed takes part, so two
        // gradients with the same colors and angle differ if only one of them is flagged.
        return degree == textGradient.degree
                && TextStyleUtils.equalsOrBothEmpty(startColor, textGradient.startColor)
                && TextStyleUtils.equalsOrBothEmpty(endColor, textGradient.endColor)
                && isChanged() == textGradient.isChanged();
    }

    public int getDegree() {
        return this.degree;
    }

    public String getEndColor() {
        return this.endColor;
    }

    public String getStartColor() {
        return this.startColor;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public void setDegree(final int degree) {
        this.degree = degree;
    }

    public void setEndColor(final String endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(final String startColor) {
        this.startColor = startColor;
    }

    public void updateColor(String htmlColorValue) {
        // A seven-character input such as "#102030" gets an opaque alpha inserted, giving
        // "#FF102030"; inputs of any other length are stored as given, and a null input throws at
        // length().
        if (htmlColorValue.length() == 7) {
            htmlColorValue = "#FF" + htmlColorValue.substring(1);
        }
        this.startColor = htmlColorValue;

        long htmlColor = ColorUtils.parseHexStrict(this.startColor);
        // The cast keeps the low 32 bits of the parsed value as an ARGB int.
        int argb = (int) htmlColor;
        // Each channel is inverted and Color.rgb sets full alpha, so "#FF102030" with channels 16,
        // 32, 48 yields an end color of 239, 223, 207.
        this.endColor = ColorUtils.toHexString(Color.rgb(255 - Color.red(argb),
                255 - Color.green(argb),
                255 - Color.blue(argb)), true);
    }
}
