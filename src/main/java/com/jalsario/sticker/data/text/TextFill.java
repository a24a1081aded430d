/*
 * Text fill made of a template string, a TextFillAdjust and an optional TextFillConfig. copy
 * deep-copies both nested objects and equals compares all three parts.
 */
package com.jalsario.sticker.data.text;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.sticker.text.TextStyleUtils;

import java.util.Objects;

@Keep
public class TextFill {

    private String template = "";

    /**
     * Starts with a fresh TextFillAdjust, while textFillConfig starts null, so only the config
     * needs a null check unless setAdjust(null) was called.
     */
    private TextFillAdjust adjust = new TextFillAdjust();
    private TextFillConfig textFillConfig;

    /**
     * Nested objects are copied, not shared, so editing the copy's adjust or config leaves this
     * fill unchanged; a null part stays null.
     */
    public TextFill copy() {
        TextFill textFill = new TextFill();
        textFill.setTemplate(template);
        if (adjust != null) {
            textFill.setAdjust(adjust.copy());
        }
        if (textFillConfig != null) {
            textFill.setTextFillConfig(textFillConfig.copy());
        }
        return textFill;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof TextFill)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        TextFill textFill = (TextFill) obj;
        // Objects.equals treats two null configs as equal and otherwise calls the nested equals
        // methods.
        return TextStyleUtils.equalsOrBothEmpty(this.template, textFill.template)
                && Objects.equals(this.adjust, textFill.adjust)
                && Objects.equals(this.textFillConfig, textFill.textFillConfig);
    }


    public TextFillAdjust getAdjust() {
        return adjust;
    }

    public String getTemplate() {
        return template;
    }

    public TextFillConfig getTextFillConfig() {
        return textFillConfig;
    }

    public void setAdjust(TextFillAdjust adjust) {
        this.adjust = adjust;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTextFillConfig(TextFillConfig textFillConfig) {
        this.textFillConfig = textFillConfig;
    }
}
