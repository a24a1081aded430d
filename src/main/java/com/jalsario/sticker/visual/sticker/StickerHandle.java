/*
 * A circular sticker of fixed radius whose centre (x, y) is set by its owner; its width and height
 * are the diameter cut to an int. Touch events it receives are passed unchanged to the listener
 * given at construction, or to a DefaultStickerTouchListener.
 */
package com.jalsario.sticker.visual.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The handle StickerView draws at the selected sticker's corner: a round mark centred on (x, y)
 * that hands the gesture it holds to its StickerTouchListener, by default one that resizes the
 * selected sticker.
 */
public class StickerHandle extends Sticker implements StickerTouchListener {
    private final float radius;
    private final StickerTouchListener touchListener;
    private float x;
    private float y;

    public StickerHandle(float radius) {
        this(radius, new DefaultStickerTouchListener());
    }

    public StickerHandle(float radius, StickerTouchListener touchListener) {
        this.radius = radius;
        this.touchListener = touchListener;
    }

    public void draw(@NonNull Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Allocates a new anti-aliased Paint on every call, with Paint's default colour and style;
        // the two-argument draw lets a caller pass its own paint.
        draw(canvas, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    @Override
    public int getWidth() {
        // Example: radius 12.7 gives 25.4, which the cast cuts to 25.
        return (int) (radius * 2);
    }

    @Override
    public int getHeight() {
        return (int) (radius * 2);
    }

    public float getRadius() {
        return radius;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void onDown(FrameLayout layout, MotionEvent event) {
        touchListener.onDown(layout, event);
    }

    @Override
    public void onMove(FrameLayout layout, MotionEvent event) {
        touchListener.onMove(layout, event);
    }

    @Override
    public void onUp(FrameLayout layout, MotionEvent event) {
        touchListener.onUp(layout, event);
    }
}
