/*
 * Mutable holder for a sticker's center point, x and y scale and rotateRadius, with getters,
 * setters, a copy and a reset to neutral values.
 */
package com.jalsario.sticker.data;

import androidx.annotation.Keep;

/**
 * 存储当前矩阵相关信息
 * 中心点 缩放 旋转
 */
@Keep
public class StickerMatrixInfo {
    double centerX;
    double centerY;
    double scaleX;
    double scaleY;
    double rotateRadius;

    /**
     * Starts from the same values reset gives, so a new instance has center (0,0), scale 1 on both
     * axes and rotateRadius 0.
     */
    public StickerMatrixInfo() {
        reset();
    }

    public StickerMatrixInfo(double centerX, double centerY, double scaleX, double scaleY, double rotateRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotateRadius = rotateRadius;
    }

    /**
     * All fields are doubles, so the copy is fully independent of this object.
     */
    public StickerMatrixInfo copy() {
        return new StickerMatrixInfo(centerX, centerY, scaleX, scaleY, rotateRadius);
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getRotateRadius() {
        return rotateRadius;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    /**
     * Scale goes back to 1 rather than 0, so a reset matrix leaves size unchanged instead of
     * shrinking it to nothing.
     */
    public void reset() {
        this.centerX = 0d;
        this.centerY = 0d;
        this.scaleX = 1d;
        this.scaleY = 1d;
        this.rotateRadius = 0d;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void setRotateRadius(double rotateRadius) {
        this.rotateRadius = rotateRadius;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }
}
