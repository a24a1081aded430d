/*
 * Serializable holder for five integer sticker adjustments (hue, brightness, shadow, blend mode,
 * opacity), with a copy that produces an independent object.
 */
package com.jalsario.sticker.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class StickerAdjustBean implements Serializable {

    // 正常
    public final static int NORMAL = 0;

    /**
     * These three stay 0 when the two-argument constructor is used, which only sets blend mode and
     * opacity.
     */
    private int hue = 0;
    private int brightness = 0;
    private int shadow = 0;

    // 混合方式
    private int blendMode;

    // 透明度
    private int opacity;

    public StickerAdjustBean(int blendMode, int opacity) {
        this.blendMode = blendMode;
        this.opacity = opacity;
    }

    /**
     * Every field is a primitive int, so the copy shares nothing with the original and later
     * setter calls on one do not affect the other.
     */
    public StickerAdjustBean copy() {
        return new StickerAdjustBean(hue, brightness, shadow, blendMode, opacity);
    }

    /**
     * Argument order is hue, brightness, shadow, blendMode, opacity; copy passes the fields in
     * this same order.
     */
    public StickerAdjustBean(int hue, int brightness, int shadow, int blendMode, int opacity) {
        this.hue = hue;
        this.brightness = brightness;
        this.shadow = shadow;
        this.blendMode = blendMode;
        this.opacity = opacity;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getHue() {
        return hue;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getShadow() {
        return shadow;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }
}
