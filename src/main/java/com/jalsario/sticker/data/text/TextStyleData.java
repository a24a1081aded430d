/*
 * Aggregates every setting of one styled text: a plain color, a color mode, the text content and
 * one component object each for texture, font, format, shadow, spacing, border, blend, gradient
 * and fill. copy builds a fresh instance and replaces its defaults with copies of each component,
 * so edits on the copy never reach the source's components. equals compares the id, content, color
 * mode, text color and all components through their own equals, while styleName, tempFeatureKey,
 * width, height, changed and isExample take no part.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalsario.aplbase.data.EffectData;

import app.sticker.text.TextStyleUtils;

import java.util.Arrays;
import java.util.Objects;

@Keep
public class TextStyleData extends EffectData {
    private String styleName;
    public String tempFeatureKey;
    public int width, height;
    /**
     * Each field below starts with a ready instance, so a new TextStyleData holds no null
     * component unless a setter is handed null.
     */
    private String textColor = "#FFFFFFFF";
    private TextTexture textTexture = new TextTexture(0, "");
    private TextFont textFont = new TextFont(0, "font_01");
    private TextFormat textFormat = new TextFormat(0, 0, 0, 0, 0, 0x00000002);
    private TextShadow textShadow = new TextShadow(0, 0, 0, 0, "#FF000000");
    private TextSpacing textSpacing = new TextSpacing(0, 0);
    private TextBorderThickness textBorderThickness = new TextBorderThickness(15, "#00000001");
    private TextBlend textBlend = new TextBlend(0, 100);
    private TextGradient textGradient = new TextGradient(0, "#FFFFFFFF", "#FF000000");
    private String colorMode = "color";
    private TextFill textFill = new TextFill();
    /**
     * Kept as an array, although the text content accessors read and write only its first element.
     */
    private String[] content = {""};
    boolean changed;

    boolean isExample;

    public TextStyleData copy() {
        // The new instance already carries default components, so when a source component is null
        // the copy keeps its default instead of becoming null; the same holds for content.
        TextStyleData textStyleData = new TextStyleData();
        // String fields such as the color and mode are shared as they are, since strings cannot
        // change.
        textStyleData.setTextColor(textColor);
        if (textTexture != null) {
            textStyleData.setTextTexture(textTexture.copy());
        }
        if (textFont != null) {
            textStyleData.setTextFont(textFont.copy());
        }
        if (textFormat != null) {
            textStyleData.setTextFormat(textFormat.copy());
        }
        if (textShadow != null) {
            textStyleData.setTextShadow(textShadow.copy());
        }
        if (textSpacing != null) {
            textStyleData.setTextSpacing(textSpacing.copy());
        }
        if (textBorderThickness != null) {
            textStyleData.setTextBorderThickness(textBorderThickness.copy());
        }
        if (textBlend != null) {
            textStyleData.setTextBlend(textBlend.copy());
        }
        if (textGradient != null) {
            textStyleData.setTextGradient(textGradient.copy());
        }
        textStyleData.setColorMode(colorMode);
        if (textFill != null) {
            textStyleData.setTextFill(textFill.copy());
        }
        if (content != null) {
            // Copying the array means setTextContent on the copy writes into its own array, not
            // the source's.
            textStyleData.content = Arrays.copyOf(content, content.length);
        }
        textStyleData.styleName = styleName;
        textStyleData.tempFeatureKey = tempFeatureKey;
        textStyleData.id = this.id;
        // Flags and sizes are copied even though equals ignores them, so the copy keeps the same
        // state as the source.
        textStyleData.changed = changed;
        textStyleData.isExample = this.isExample;
        textStyleData.width = this.width;
        textStyleData.height = this.height;
        return textStyleData;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null || !(obj instanceof TextStyleData)) {
            return false;
        }

        if (this == obj) {
            return true;
        }
        TextStyleData styleData = (TextStyleData) obj;
        // The id and color strings go through equalsOrBothEmpty and content through sameStrings;
        // components use Objects.equals, which treats two nulls as equal and otherwise calls each
        // component's equals, so a gradient's changed flag affects the result here too.
        return TextStyleUtils.equalsOrBothEmpty(this.id, styleData.id)
                && TextStyleUtils.sameStrings(content, styleData.content)
                && TextStyleUtils.equalsOrBothEmpty(this.colorMode, styleData.colorMode)
                && TextStyleUtils.equalsOrBothEmpty(this.textColor, styleData.textColor)
                && Objects.equals(textTexture, styleData.textTexture)
                && Objects.equals(textFont, styleData.textFont)
                && Objects.equals(textFormat, styleData.textFormat)
                && Objects.equals(textShadow, styleData.textShadow)
                && Objects.equals(textSpacing, styleData.textSpacing)
                && Objects.equals(textBorderThickness, styleData.textBorderThickness)
                && Objects.equals(textBlend, styleData.textBlend)
                && Objects.equals(textGradient, styleData.textGradient)
                && Objects.equals(this.textFill, styleData.textFill);
    }

    public String getColorMode() {
        return this.colorMode;
    }

    public String getStyleName() {
        return this.styleName;
    }

    public TextBlend getTextBlend() {
        return this.textBlend;
    }

    public TextBorderThickness getTextBorderThickness() {
        return this.textBorderThickness;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public String getTextContent() {
        // Reads only the first element, which the default array supplies as an empty string.
        return this.content[0];
    }

    public TextFill getTextFill() {
        return this.textFill;
    }

    public TextFont getTextFont() {
        return this.textFont;
    }

    public TextFormat getTextFormat() {
        return this.textFormat;
    }

    public TextGradient getTextGradient() {
        return this.textGradient;
    }

    public TextShadow getTextShadow() {
        return this.textShadow;
    }

    public TextSpacing getTextSpacing() {
        return this.textSpacing;
    }

    public TextTexture getTextTexture() {
        return this.textTexture;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public boolean isExample() {
        return isExample;
    }

    /**
     * changed is carried by copy but not compared by equals, unlike the flag on TextGradient.
     */
    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public void setColorMode(final String colorMode) {
        this.colorMode = colorMode;
    }

    public void setExample(final boolean example) {
        isExample = example;
    }

    public void setStyleName(final String styleName) {
        this.styleName = styleName;
    }

    public void setTextBlend(final TextBlend textBlend) {
        this.textBlend = textBlend;
    }

    public void setTextBorderThickness(final TextBorderThickness textBorderThickness) {
        this.textBorderThickness = textBorderThickness;
    }

    public void setTextColor(final String textColor) {
        this.textColor = textColor;
    }

    public void setTextContent(final String textContent) {
        // Writes into the existing array instead of replacing it, so the array's length and any
        // further elements are kept.
        this.content[0] = textContent;
    }

    public void setTextFill(final TextFill textFill) {
        this.textFill = textFill;
    }

    public void setTextFont(final TextFont textFont) {
        this.textFont = textFont;
    }

    public void setTextFormat(final TextFormat textFormat) {
        this.textFormat = textFormat;
    }

    public void setTextGradient(final TextGradient textGradient) {
        this.textGradient = textGradient;
    }

    public void setTextShadow(final TextShadow textShadow) {
        this.textShadow = textShadow;
    }

    public void setTextSpacing(final TextSpacing textSpacing) {
        this.textSpacing = textSpacing;
    }

    public void setTextTexture(final TextTexture textTexture) {
        this.textTexture = textTexture;
    }
}
