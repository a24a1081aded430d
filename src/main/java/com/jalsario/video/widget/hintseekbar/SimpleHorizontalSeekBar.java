/*
 * Custom-drawn horizontal slider with a track, a filled progress segment, an optional centre
 * marker and a round or pill-shaped thumb. In divided mode values run from -max to max around the
 * centre and the fill spans centre to thumb; otherwise values run from 0 to max and the fill
 * starts at the left stop. Geometry, points and paints are built lazily by prepareLayout on the
 * first draw or pre-draw after a size change. moveThumb clamps the thumb, turns its x into a
 * value, updates the fill and can notify the SeekBarListener, and both touch drags and
 * setProgressValue go through it.
 */
package com.jalsario.video.widget.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalsario.video.R;

import app.layout.listener.SeekBarListener;

import com.SelneTix.tools.DensityUtils;

import ui.attrs.StyleableAttrs;

public class SimpleHorizontalSeekBar extends View {
    /**
     * 22dp in pixels; sets the size of the pill-shaped thumb used when roundRectBlock is on.
     */
    static final float THUMB_SIZE = DensityUtils.dpToPx(22.0f);
    private int activeColor;
    private boolean canDrag;
    private int contentHeight;
    private int currentX;
    private int currentValue;
    private Paint dividerPaint;
    private Point endPoint;
    private boolean disabled;
    private boolean sizeReady;
    private SeekBarListener seekListener;
    private int inactiveColor;
    private int maxValue;
    /**
     * Set on each size change so the next prepareLayout rebuilds geometry and paints instead of
     * taking its fast path.
     */
    private boolean needsLayout;
    private Paint progressPaint;
    private boolean roundRectBlock;
    private Point startPoint;
    private Paint trackPaint;
    private Paint thumbPaint;
    private int availableWidth;
    private int thumbColor;
    private int thumbRadius;
    private boolean divided;
    private int dividerStrokeWidth;
    private int barStrokeWidth;
    private Point thumbPoint;
    private int availableHeight;
    private int dividerLength;
    private int pendingValue;

    float borderWidth;
    float innerHeight;
    float innerWidth;
    float cornerRadiusX;
    float cornerRadiusY;
    float outerWidth;
    float outerHeight;

    private GradientDrawable trackDrawable;

    private GradientDrawable midGradient;

    public SimpleHorizontalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleHorizontalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inactiveColor = Color.BLACK;
        activeColor = Color.RED;
        thumbColor = Color.WHITE;
        borderWidth = DensityUtils.dpToPx(1.0f);
        // Pill thumb sizes: with a 1dp border the inner pill is 10dp x 20dp and the outer 12dp x
        // 22dp, both with fully rounded ends.
        innerHeight = THUMB_SIZE - borderWidth * 2;
        innerWidth = DensityUtils.dpToPx(12.0f) - borderWidth * 2;
        cornerRadiusX = innerHeight / 2.0f;
        cornerRadiusY = innerHeight / 2.0f;
        outerWidth = innerWidth + borderWidth * 2;
        outerHeight = innerHeight + borderWidth * 2;
        maxValue = 100;
        divided = true;
        readAttributes(attrs, defStyleAttr);
    }

    // Returns false while the view has no height yet
    private boolean prepareLayout() {
        // Fast path once laid out, until onSizeChanged sets needsLayout.
        if (!needsLayout && availableHeight > 0) {
            return true;
        }
        if (getHeight() <= 0) {
            return false;
        }
        // contentHeight and barStrokeWidth keep any attribute or earlier value; only zero or less
        // is replaced, so they are not recomputed on resize.
        if (contentHeight <= 0) {
            contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        if (barStrokeWidth <= 0) {
            barStrokeWidth = contentHeight;
        }
        // Any radius below twice the bar width is replaced by the bar width, e.g. bar 10 with
        // radius 15 becomes 10, while radius 25 stays.
        if (thumbRadius < barStrokeWidth * 2) {
            thumbRadius = barStrokeWidth;
        }
        // Points and paints are recreated here, so paint widths pick up the values just derived;
        // they must exist before moveThumb runs.
        initPoints();
        availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - thumbRadius * 2;
        // This span is the full padded width, while the thumb's travel is inset by thumbRadius at
        // each end, so values near the ends map past the stops and are clamped by moveThumb.
        availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Re-places the thumb from the stored value, so it keeps its value rather than its pixel
        // position across a size change.
        moveThumb(valueToX(currentValue), false);
        needsLayout = false;
        return true;
    }

    private int getSeekBarEndX() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private int getSeekBarMidX() {
        return getWidth() / 2;
    }

    private int getSeekBarStartX() {
        return getPaddingLeft() + thumbRadius;
    }

    private void moveThumb(int targetX, boolean emitSeekEvent) {
        if (targetX < getSeekBarStartX()) {
            targetX = getSeekBarStartX();
        } else if (targetX > getSeekBarEndX()) {
            targetX = getSeekBarEndX();
        }
        currentX = targetX;
        int strokeWidth = thumbRadius;
        int centerY = getHeight() / 2;
        if (divided) {
            int midX = getSeekBarMidX();
            if (targetX > midX) {
                startPoint.set(midX, centerY);
                endPoint.set(targetX, centerY);
            } else {
                startPoint.set(targetX, centerY);
                endPoint.set(midX, centerY);
            }
        } else {
            startPoint.set(getSeekBarStartX(), centerY);
            endPoint.set(targetX, centerY);
        }
        thumbPoint.set(targetX, centerY);
        // The track line's stroke is reset to thumbRadius here, overriding the contentHeight it
        // was created with.
        trackPaint.setStrokeWidth(strokeWidth);
        // The stops snap to exact ends (-max or 0, and max); between them the value is linear and
        // truncated toward zero by the int cast.
        if (targetX == getSeekBarStartX()) {
            if (divided) {
                currentValue = -maxValue;
            } else {
                currentValue = 0;
            }
        } else if (targetX == getSeekBarEndX()) {
            currentValue = maxValue;
        } else if (divided) {
            // Example: width 400, no padding, radius 10, max 100; x 300 gives (300 - 200) * 100 /
            // 200 = 50 and x 100 gives -50.
            currentValue = (int) ((targetX - getSeekBarMidX()) * maxValue / (availableWidth / 2.0));
            if (currentValue > maxValue) {
                currentValue = maxValue;
            } else if (currentValue < -maxValue) {
                currentValue = -maxValue;
            }
        } else {
            // Example with the same sizes: x 210 gives (210 - 10) * 100 / 400 = 50.
            currentValue = (int) (((targetX - getSeekBarStartX()) * maxValue * 1.0f) / availableWidth);
            if (currentValue > maxValue) {
                currentValue = maxValue;
            } else if (currentValue < 0) {
                currentValue = 0;
            }
        }
        // Programmatic moves pass false, so only touch-driven moves reach the listener, with the
        // thumb x and the vertical centre.
        if (emitSeekEvent && seekListener != null) {
            seekListener.onProgressChanged(getId(), currentValue, targetX, centerY);
        }
        invalidate();
    }

    private int valueToX(int value) {
        // Divided: maps symmetrically around the centre. For example, width 400, value -50 and max
        // 100 give 200 - 100 = 100. Otherwise 0 is the start. Results past the ends are clamped by moveThumb.
        if (!divided) {
            // Example: width 400, no padding, radius 10, max 100; value 50 gives 10 + 200 = 210. A
            // negative value lands before the start, is clamped there and becomes 0.
            return getSeekBarStartX() + (int) ((value * (double) availableWidth) / maxValue);
        }
        int valueX = (int) ((Math.abs(value) * (availableWidth / 2.0)) / maxValue);
        if (value > 0) {
            return getSeekBarMidX() + valueX;
        }
        return getSeekBarMidX() - valueX;
    }

    private void drawTrack(Canvas canvas) {
        if (trackDrawable == null) {
            trackPaint.setColor(getColorForType(1));
            canvas.drawLine(getSeekBarStartX(), startPoint.y, getSeekBarEndX(), endPoint.y, trackPaint);
        } else {
            trackDrawable.setCornerRadius(DensityUtils.dpToPx(2.0f));
            trackDrawable.setBounds(getSeekBarStartX(), startPoint.y - contentHeight / 2, getSeekBarEndX(), endPoint.y + contentHeight / 2);
            trackDrawable.draw(canvas);
        }
    }

    private void drawDivider(Canvas canvas) {
        if (midGradient == null) {
            if (dividerLength > 0 && dividerStrokeWidth > 0) {
                float startX = getSeekBarMidX();
                int startY = startPoint.y;
                // Without a gradient the marker is a vertical line from the track's centre
                // downward by dividerLength.
                canvas.drawLine(startX, startY, startX, startY + dividerLength, dividerPaint);
            }
        } else {
            int startX = getSeekBarMidX();
            midGradient.setCornerRadius(dividerLength);
            // Start and end share the track's row, so the bounds form a square of side 2 *
            // dividerLength centred on the middle, and that corner radius rounds it into a circle.
            midGradient.setBounds(startX - dividerLength, startPoint.y - dividerLength, startX + dividerLength, endPoint.y + dividerLength);
            midGradient.draw(canvas);
        }
    }

    private void drawThumb(Canvas canvas) {
        if (roundRectBlock) {
            thumbPaint.setColor(getColorForType(3));
            // Outer pill in the border colour, then a white inner pill over it, leaving a
            // borderWidth ring.
            canvas.drawRoundRect(thumbPoint.x - outerWidth / 2.0f, thumbPoint.y - outerHeight / 2.0f, thumbPoint.x + outerWidth / 2.0f, thumbPoint.y + outerHeight / 2.0f, outerHeight / 2.0f, outerHeight / 2.0f, thumbPaint);
            thumbPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(thumbPoint.x - innerWidth / 2.0f, thumbPoint.y - innerHeight / 2.0f, thumbPoint.x + innerWidth / 2.0f, thumbPoint.y + innerHeight / 2.0f, cornerRadiusX, cornerRadiusY, thumbPaint);
            return;
        }
        thumbPaint.setColor(thumbColor);
        // thumbPaint was created with thumbRadius as its stroke width, which serves as the
        // circle's radius here.
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, thumbPaint.getStrokeWidth(), thumbPaint);
    }

    private void drawProgress(Canvas canvas) {
        // getCurrentWidth is the thumb's x, so this skips drawing only when the thumb sits at x 0.
        if (getCurrentWidth() > 0) {
            progressPaint.setColor(getColorForType(2));
            // Round caps make the segment stick out past each end by half its stroke width.
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, progressPaint);
        }
    }

    // type: 1 = track, 2 = progress, 3 = thumb border
    private int getColorForType(int type) {
        // Disabled greys apply to track, progress and pill border only; the circle thumb keeps
        // thumbColor.
        if (disabled) {
            switch (type) {
                case 1:
                case 3:
                    return getResources().getColor(R.color.color_f3f3f3);
                case 2:
                    return getResources().getColor(R.color.color_dfdfdf);
                default:
                    return 0;
            }
        }
        if (type == 1) {
            return inactiveColor;
        }
        if (type == 2) {
            return activeColor;
        }
        if (type != 3) {
            return 0;
        }
        return getResources().getColor(R.color.white_differ_gray);
    }

    private Paint createPaint(int strokeWidth, int color, Paint.Style style) {
        Paint paint = new Paint(1);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.styleableHorizontalSeekBar, defStyle, 0);
            inactiveColor = typedArray.getColor(0, inactiveColor);
            activeColor = typedArray.getColor(6, activeColor);
            // When this attribute is absent the thumb falls back to the active colour, not the
            // white default.
            thumbColor = typedArray.getColor(9, activeColor);
            contentHeight = (int) typedArray.getDimension(10, 0.0f);
            barStrokeWidth = (int) typedArray.getDimension(7, 0.0f);
            dividerLength = (int) typedArray.getDimension(2, 0.0f);
            dividerStrokeWidth = (int) typedArray.getDimension(1, 0.0f);
            thumbRadius = (int) typedArray.getDimension(4, 0.0f);
            canDrag = typedArray.getBoolean(3, false);
            roundRectBlock = typedArray.getBoolean(5, false);
            typedArray.recycle();
        }
    }

    private void initPoints() {
        startPoint = new Point();
        endPoint = new Point();
        thumbPoint = new Point();
        initPaints();
    }

    private void initPaints() {
        trackPaint = createPaint(contentHeight, inactiveColor, Paint.Style.STROKE);
        dividerPaint = createPaint(dividerStrokeWidth, inactiveColor, Paint.Style.STROKE);
        dividerPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint = createPaint(barStrokeWidth, activeColor, Paint.Style.STROKE);
        thumbPaint = createPaint(thumbRadius, thumbColor, Paint.Style.FILL);
    }

    public int getCurrentWidth() {
        return currentX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        sizeReady = prepareLayout();
        // Nothing is drawn while the view has no height. Order matters: the divider first so the
        // track covers it, then progress over the track and the thumb on top.
        if (sizeReady) {
            drawDivider(canvas);
            drawTrack(canvas);
            drawProgress(canvas);
            drawThumb(canvas);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Actions 0, 1, 2 and 3 are DOWN, UP, MOVE and CANCEL; status 0 is sent before the down
        // move, 2 before each drag move and 1 after the final move on up or cancel.
        if (canDrag) {
            switch (event.getActionMasked()) {
                case 0:
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 0);
                    }
                    moveThumb((int) event.getX(), true);
                    return true;
                case 1:
                case 3:
                    moveThumb((int) event.getX(), true);
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 1);
                    }
                    return true;
                case 2:
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 2);
                    }
                    moveThumb((int) event.getX(), true);
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setMidGradientColors(int colorStart, int colorMiddle, int colorEnd) {
        int[] colors = {colorStart, colorMiddle, colorEnd};
        // From now on drawDivider draws this gradient instead of the plain line; no invalidate, so
        // it shows on the next draw.
        midGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setDisableColor(boolean disableColor) {
        disabled = disableColor;
        invalidate();
    }

    /**
     * Neither the thumb nor currentValue is recomputed here; the new mode applies from the next
     * moveThumb or relayout.
     */
    public void setDivide(boolean divideInHalf) {
        divided = divideInHalf;
    }

    public void setPointColor(int pointColor) {
        thumbColor = pointColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        activeColor = progressColor;
    }

    public void setProgressValue(int targetValue) {
        // Out-of-range values are dropped silently. The range is -max to max in both modes; in
        // undivided mode a negative value clamps to the start and becomes 0.
        if (targetValue > maxValue || targetValue < (-maxValue)) {
            return;
        }
        currentValue = targetValue;
        pendingValue = targetValue;
        // Immediate only after a completed layout with no size change pending; otherwise the value
        // waits for the next pre-draw.
        if (!needsLayout && sizeReady) {
            moveThumb(valueToX(targetValue), false);
        } else {
            // Apply the value once the view has been laid out
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Each call adds its own listener, and each one reads pendingValue when it
                    // fires, so the latest value wins.
                    sizeReady = prepareLayout();
                    if (sizeReady) {
                        moveThumb(valueToX(pendingValue), false);
                    }
                    // The listener removes itself even if layout is still not ready; currentValue
                    // already holds the value, and prepareLayout places the thumb from it on a
                    // later draw.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels the current draw pass; when moveThumb ran it has
                    // already invalidated the view for a new one.
                    return false;
                }
            });
        }
    }

    public void setRoundRectBlock(boolean isRounRectBlock) {
        roundRectBlock = isRounRectBlock;
    }

    public void setSeekListener(SeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setTotalValue(int totalValue) {
        // Does not move the thumb or recompute currentValue; the new maximum is used from the next
        // conversion.
        maxValue = totalValue;
    }
}
