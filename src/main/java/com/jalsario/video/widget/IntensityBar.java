/*
 * A vertical slider that maps touch position to an intensity between minIntensity and
 * maxIntensity, drawing a track, a filled slot and a pill-shaped thumb. By default the fill grows
 * from the bottom. A negative minimum set through setMinIntensity switches to centered mode, where
 * zero sits mid-track, positive values lie above it and negative values below. updateGeometry
 * computes all positions once the view has a height and is called from onDraw and setIntensity.
 * Touch events go through updateFromY, which converts y to a value and notifies the listener.
 * setDragging swaps free movement for snapping between the ends and the centre.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.SelneTix.tools.DensityUtils;

import ui.attrs.StyleableAttrs;

public class IntensityBar extends View {
    /**
     * Floor for the measured width and for contentWidth; it is also the thumb's outer width.
     */
    static final float MIN_WIDTH = DensityUtils.dpToPx(22);

    /**
     * Pixel distance between two consecutive touch events that counts as a flick in dragging mode.
     */
    private static final float MOVE_THRESHOLD = 6f;
    /**
     * intensity holds the raw value within [minIntensity, maxIntensity]; resIntensity is the whole
     * number used to place the thumb and sent to the listener.
     */
    float intensity;
    int resIntensity;
    float minIntensity, maxIntensity;
    private boolean dragging;
    private boolean centered;

    float thumbWidth = DensityUtils.dpToPx(6);
    float thumbHeight = DensityUtils.dpToPx(2);
    float trackWidth = DensityUtils.dpToPx(6);
    float glowRadius = 0f;
    float slotWidth;

    int trackColor = Color.GRAY;
    int fillColor = Color.YELLOW;
    int valueColor = Color.GRAY;
    int outlineColor = Color.DKGRAY;
    float strokeWidth;
    float cornerRadiusX;
    float cornerRadiusY;

    Paint backgroundPaint;
    Paint fillPaint;
    Paint valuePaint;

    float minY;
    float maxY;
    float lastY;
    float centerY;


    float centerX;
    float thumbY;

    RectF trackRect;
    RectF centerRect;

    float innerWidth, innerHeight;
    float outerHeight, outerWidth;

    /**
     * Track length from the last geometry pass; geometry is recomputed only while this is unset or
     * differs from the current length.
     */
    float cachedTrackLength;
    float contentWidth;

    public OnIntensityChangeListener listener;

    {
        // The outer thumb pill is MIN_WIDTH by 12dp, and the inner one is 1dp smaller on each
        // side, leaving a 1dp outline; half the inner height as corner radius makes it a pill. The
        // default range of 0 to 100 starts the bar in bottom-filled mode.
        strokeWidth = DensityUtils.dpToPx(1f);
        innerWidth = MIN_WIDTH - strokeWidth * 2;
        innerHeight = DensityUtils.dpToPx(12) - strokeWidth * 2;
        cornerRadiusX = innerHeight / 2;
        cornerRadiusY = innerHeight / 2;

        outerWidth = innerWidth + strokeWidth * 2;
        outerHeight = innerHeight + strokeWidth * 2;

        minIntensity = 0;
        maxIntensity = 100;
    }

    public IntensityBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean updateGeometry(boolean force) {
        float trackH = computeTrackLength();
        boolean valid = true;
        // Runs the full computation on the first pass or when the track length changes. It returns
        // false only when the view has no height yet, but the thumb position is still recomputed
        // afterwards from the old values.
        if (!(cachedTrackLength > 0) || cachedTrackLength != trackH) {
            if (getHeight() > 0) {
                contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                if (contentWidth < MIN_WIDTH) {
                    contentWidth = MIN_WIDTH;
                }
                // the filled part is the track plus the glow on both sides
                slotWidth = trackWidth + glowRadius * 2;
                initPaints();
                cachedTrackLength = trackH;
                // centerX uses integer division of the content width, so width 45 without padding
                // gives 22.
                centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
                // The track ends sit half the thumb's outer width inside the padding. Example:
                // height 300, no padding and outerWidth 66 give minY 33, maxY 267, centerY 150 and
                // a track length of 234.
                minY = getPaddingTop() + outerWidth / 2;
                maxY = getHeight() - getPaddingBottom() - outerWidth / 2;
                centerY = minY + (maxY - minY) / 2;
                thumbY = maxY;
                trackRect = new RectF(centerX - trackWidth / 2, minY, centerX + trackWidth / 2, maxY);
                // The centre mark sits just right of the track at centerY: it starts 1dp inside
                // the track's right edge, is thumbWidth plus 1dp wide and thumbHeight tall.
                float offset = DensityUtils.dpToPx(1);
                float markLeft = centerX + trackWidth / 2 - offset;
                float markTop = centerY - thumbHeight / 2;
                centerRect = new RectF(markLeft, markTop, thumbWidth + markLeft + offset, thumbHeight + markTop);
            } else {
                valid = false;
            }
        }
        updateThumbPosition();
        if (force) {
            invalidate();
        }
        return valid;
    }

    private float computeTrackLength() {
        return getHeight() - getPaddingTop() - getPaddingBottom() - outerWidth;
    }


    private void drawTrack(Canvas canvas) {
        canvas.drawRoundRect(trackRect, trackWidth / 2, trackWidth / 2, backgroundPaint);
    }

    /**
     * In centered or dragging mode, the slot fills between centerY and the thumb, on whichever
     * side the thumb is. Otherwise it fills from the thumb down to maxY and ends in a filled
     * half-disc: the arc from 0 to 180 degrees is the lower half of a slotWidth circle at the
     * bottom, and the rectangle stops at that circle's middle. With slotWidth 18 and maxY 267, the
     * arc spans 249 to 267 and the rectangle ends at 258.
     */
    private void drawSlot(Canvas canvas) {
        float top = thumbY;
        float bottom = maxY;
        if (centered || dragging) {
            if (thumbY > centerY) {
                top = centerY;
                bottom = thumbY;
            } else {
                bottom = centerY;
            }
        } else {
            canvas.drawArc(new RectF(centerX - slotWidth / 2, bottom - slotWidth, centerX + slotWidth / 2, bottom), 0, 180, false, fillPaint);
            bottom = bottom - slotWidth / 2;
        }
        canvas.drawRect(centerX - slotWidth / 2, top, centerX + slotWidth / 2, bottom, fillPaint);
    }

    private void drawCenterMark(Canvas canvas) {
        // The mark appears only when zero sits in the middle; onDraw paints it before the track,
        // so the track covers their overlap.
        if (centered || dragging) {
            canvas.drawRect(centerRect, backgroundPaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        // The shared valuePaint is recoloured for each shape: the outline colour for the outer
        // pill, then the value colour for the inner pill drawn on top.
        valuePaint.setColor(outlineColor);
        canvas.drawRoundRect(centerX - outerWidth / 2, thumbY - outerHeight / 2, centerX + outerWidth / 2, thumbY + outerHeight / 2, outerHeight / 2, outerHeight / 2, valuePaint);
        valuePaint.setColor(valueColor);
        canvas.drawRoundRect(centerX - innerWidth / 2, thumbY - innerHeight / 2, centerX + innerWidth / 2, thumbY + innerHeight / 2, cornerRadiusX, cornerRadiusY, valuePaint);
    }

    private Paint createPaint(int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.IntensityBar, defStyleAttr, 0);
            trackColor = a.getColor(0, trackColor);
            fillColor = a.getColor(2, fillColor);
            outlineColor = a.getColor(3, outlineColor);
            trackWidth = a.getDimension(4, trackWidth);
            valueColor = a.getColor(1, valueColor);
            a.recycle();
        }
    }

    private void initPaints() {
        // Paints are created once, on the first full geometry pass, so they take the colours read
        // in the constructor; later colour changes never reach them.
        if (backgroundPaint == null) {
            backgroundPaint = createPaint(trackColor, Paint.Style.FILL);
            fillPaint = createPaint(fillColor, Paint.Style.FILL);
            fillPaint.setStrokeCap(Paint.Cap.SQUARE);
            valuePaint = createPaint(valueColor, Paint.Style.FILL);
        }
    }

    private void updateThumbPosition() {
        if (centered || dragging) {
            if (resIntensity < 0) {
                // Centered mode scales each side separately. With min -100, max 100, minY 33,
                // centerY 150 and maxY 267, a value of 50 gives 91.5 and -50 gives 208.5.
                // Bottom-filled mode maps 0 to maxY and the maximum to minY, so 25 gives 208.5.
                // The result is then clamped to the track.
                thumbY = centerY + 1.0f * Math.abs(resIntensity) / Math.abs(minIntensity) * (maxY - centerY);
            } else {
                thumbY = centerY - 1.0f * resIntensity / maxIntensity * (centerY - minY);
            }

        } else {
            thumbY = maxY - 1.0f * resIntensity / maxIntensity * (maxY - minY);
        }
        if (thumbY < minY) {
            thumbY = minY;
        } else if (thumbY > maxY) {
            thumbY = maxY;
        }
    }

    private void updateFromY(float y, int eventType) {
        // The touch y is clamped to the track before any mapping.
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        // In dragging mode the thumb does not follow the finger; only a jump of more than
        // MOVE_THRESHOLD between consecutive events acts. Moving down snaps to the centre when
        // coming from above it, or to maxY and minIntensity from below. Moving up snaps to the
        // centre from below, or to minY and maxIntensity from above. Smaller steps only update
        // lastY.
        if (dragging) {
            float d = y - lastY;
            if (d > MOVE_THRESHOLD) {
                if (lastY < centerY) {
                    thumbY = centerY;
                    intensity = 0;
                } else {
                    thumbY = maxY;
                    intensity = minIntensity;
                }
            } else if (d < -MOVE_THRESHOLD) {
                if (lastY > centerY) {
                    thumbY = centerY;
                    intensity = 0;
                } else {
                    thumbY = minY;
                    intensity = maxIntensity;
                }
            }
            lastY = y;
        } else {
            if (centered) {
                thumbY = y;
                if (y < centerY) {
                    intensity = maxIntensity * (centerY - y) / (centerY - minY);
                } else {
                    intensity = -Math.abs(minIntensity) * (y - centerY) / (maxY - centerY);
                }
                // Values that round to -1, 0 or 1 snap to zero with the thumb at the centre. With
                // max 100 and 117px above the centre, a y one pixel above the centre gives 0.85,
                // which becomes 0.
                if (Math.abs(Math.round(intensity)) <= 1) {
                    intensity = 0;
                    thumbY = centerY;
                }
            } else {
                thumbY = y;
                // Bottom-filled mode is linear over the whole track: y 150 on a 33 to 267 track
                // gives 50.
                intensity = maxIntensity * (maxY - y) / (maxY - minY);
            }

        }
        if (intensity > maxIntensity) {
            intensity = maxIntensity;
        } else if (intensity < minIntensity) {
            intensity = minIntensity;
        }
        invalidate();
        // The listener gets the rounded value, so 49.6 is reported as 50 while getIntensity still
        // returns 49.6.
        resIntensity = Math.round(intensity);
        if (null != listener) {
            listener.onIntensityChanged(this, resIntensity, eventType);
        }
    }

    public float getIntensity() {
        return intensity;
    }

    public int getResIntensity() {
        return resIntensity;
    }


    /**
     * Changes only the flag, with no redraw; drawing and touch handling pick it up on the next
     * draw or event.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (updateGeometry(false)) {
            drawCenterMark(canvas);
            drawTrack(canvas);
            drawSlot(canvas);
            drawThumb(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is raised, to MIN_WIDTH truncated to whole pixels; the height stays as
        // measured by super.
        if (getMeasuredWidth() < MIN_WIDTH) {
            setMeasuredDimension((int) MIN_WIDTH, getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // event types passed to the listener: 0 down, 1 move, 2 up or cancel
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // lastY starts at the thumb, so in dragging mode the first delta runs from the
                // thumb to the touch point. Returning true on down makes the rest of the gesture
                // arrive here.
                lastY = thumbY;
                updateFromY(event.getY(), 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromY(event.getY(), 1);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                updateFromY(event.getY(), 2);
                return true;
            default:
                return super.onTouchEvent(event);
        }

    }

    /**
     * A negative minimum switches to centered mode; the current value is not re-clamped and
     * nothing is redrawn.
     */
    public void setMinIntensity(int minIntensity) {
        this.minIntensity = minIntensity;
        if (minIntensity < 0) {
            centered = true;
        } else {
            centered = false;
        }
    }

    public void setIntensity(float intensity) {
        if (intensity > maxIntensity) {
            intensity = maxIntensity;
        } else if (intensity < minIntensity) {
            intensity = minIntensity;
        }
        this.intensity = intensity;
        // The int cast truncates toward zero, so 2.7 gives 2, while touch input rounds to 3.
        this.resIntensity = (int) intensity;
        // When the view has no height yet, a pre-draw listener retries before each frame. Each
        // time it returns false, which cancels that frame, including the pass where geometry
        // succeeds and the listener removes itself. Each failed call adds a listener of its own.
        if (!updateGeometry(true)) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (updateGeometry(true)) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return false;
                }
            });
        }
    }


    public IntensityBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public IntensityBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr);
    }


    /**
     * realIntensity receives the rounded resIntensity from updateFromY.
     */
    public interface OnIntensityChangeListener {
        void onIntensityChanged(IntensityBar view, float realIntensity, int eventType);
    }
}
