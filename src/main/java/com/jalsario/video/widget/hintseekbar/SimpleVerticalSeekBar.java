/*
 * Draws a vertical seek bar whose value runs from minus to plus maxProgress around the track's
 * midpoint, with the top as the positive end, and reports drags to a listener. prepareLayout works
 * out the widths, the room left for the thumb and the track length once the view has a height, and
 * rebuilds the points and paints; moveThumb and the draw methods use those objects, so it must
 * succeed first. moveThumb is the one place that clamps a y coordinate, sets the progress line,
 * the thumb centre and the progress value, and optionally notifies and redraws. Touches reach it
 * directly, and setProgressValue reaches it through progressToY. onSizeChanged only flags a
 * re-layout, which the next draw or pre-draw pass carries out.
 */
package com.jalsario.video.widget.hintseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import ui.attrs.StyleableAttrs;
import app.layout.listener.SeekBarListener;

public class SimpleVerticalSeekBar extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint thumbPaint;
    private Paint tickPaint;

    private Point progressStart;
    private Point progressEnd;
    private Point thumbCenter;

    //上下padding
    private int thumbSize;
    //有效绘制宽度
    private int contentWidth;
    //有效绘制长度
    private int trackLength;

    //需要布局
    private boolean needsLayout;

    private int tickWidth;
    private int tickLength;

    private int trackWidth;
    private int trackColor = Color.BLACK;

    private int progressWidth;
    private int progressColor = Color.RED;
    //当前高度
    private int currentHeight;
    //最大值比例
    private int maxProgress = 100;
    /**
     * Ranges from -maxProgress to maxProgress; positive values put the thumb above the midpoint.
     */
    private int progress;
    /**
     * Last value given to setProgressValue; the deferred pre-draw listener reads it, so the newest
     * request wins.
     */
    private int lastProgress;
    //宽度准备好了
    private boolean ready;

    //手势是否可以控制
    private boolean canDrag;
    //是否在拖动
    private boolean dragging;

    private SeekBarListener seekListener;

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }


    //计算高度
    private boolean prepareLayout() {
        // Geometry is recomputed only when a size change flagged it or no track length exists yet;
        // otherwise the earlier geometry stands.
        if (needsLayout || trackLength <= 0) {
            // With zero height nothing can be computed, so returning false makes the caller skip
            // drawing.
            if (getHeight() > 0) {
                //宽度
                if (trackWidth <= 0) {//没有设置
                    trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                }
                if (progressWidth <= 0) {
                    progressWidth = trackWidth;
                }
                // Unless thumbSize already reaches twice the progress width, it is replaced by the
                // progress width.
                if (thumbSize < progressWidth * 2) {
                    thumbSize = progressWidth;
                }
                //原点
                initPoints();
                //上下需要有空间放吸附的thumb
                trackLength = getHeight() - getPaddingTop() - getPaddingBottom() - thumbSize * 2;
                //水平方向不需要额外预留空间
                contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                //移动滑块
                moveThumb(progressToY(progress), false, false);
                // Cleared only after the thumb has been placed with the new geometry.
                needsLayout = false;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private int getSeekBarEndY() {
        return getHeight() - getPaddingBottom() - thumbSize;
    }

    /**
     * Example: height 240, no padding and thumbSize 20 give trackLength 200, start y 20, end y 220
     * and midpoint 120.
     */
    private int getSeekBarMidY() {
        return getPaddingTop() + thumbSize + trackLength / 2;
    }

    private int getSeekBarStartY() {
        return getPaddingTop() + thumbSize;
    }

    /**
     * Clamps y into the track, places the progress line and thumb, and converts y back to
     * progress; it needs the points and paints that prepareLayout creates.
     */
    private void moveThumb(int y, boolean callback, boolean redraw) {
        //确保y限制在上下边界
        if (y < getSeekBarStartY()) {
            y = getSeekBarStartY();
        } else if (y > getSeekBarEndY()) {
            y = getSeekBarEndY();
        }
        currentHeight = y;
        int thumbSize = this.thumbSize;
        final int x;
        // Centres x in the content width; a progress width of zero, or one wider than the content,
        // is replaced by the content width.
        if (progressWidth > 0 && progressWidth <= contentWidth) {
            x = getPaddingLeft() + (contentWidth - progressWidth) / 2 + progressWidth / 2;
        } else {
            progressWidth = contentWidth;
            x = getPaddingLeft() + contentWidth / 2;
        }
        final int midY = getSeekBarMidY();
        // The progress line always runs between the midpoint and the thumb, so start and end swap
        // depending on which half y falls in.
        if (y > midY) {
            progressStart.set(x, midY);
            progressEnd.set(x, y);
        } else {
            progressStart.set(x, y);
            progressEnd.set(x, midY);
        }
        thumbCenter.set(x, y);
        thumbPaint.setStrokeWidth(thumbSize);

        int progress;
        // The ends are mapped exactly, so rounding cannot keep progress short of plus or minus
        // maxProgress; with the example geometry, y 70 gives (120 - 70) * 100 / 100 = 50.
        if (y == getSeekBarStartY()) {
            progress = maxProgress;
        } else if (y == getSeekBarEndY()) {
            progress = -maxProgress;
        } else {
            progress = (int) ((midY - y) * maxProgress / (trackLength / 2d));
            if (progress > maxProgress) {
                progress = maxProgress;
            } else if (progress < -maxProgress) {
                progress = -maxProgress;
            }
        }
        this.progress = progress;
        if (callback && seekListener != null) {
            // The listener receives the clamped thumb coordinates along with the progress.
            seekListener.onProgressChanged(getId(), progress, x, y);
        }
        if (redraw) {
            invalidate();
        }
    }

    /**
     * Inverse of moveThumb's mapping: with the example geometry, 50 gives 120 - 50 = 70 and -30
     * gives 120 + 30 = 150; the cast truncates toward the midpoint.
     */
    private int progressToY(int progress) {
        int curHeight = (int) (Math.abs(progress) * (trackLength / 2d) / maxProgress);
        if (progress < 0) {
            return getSeekBarMidY() + curHeight;
        } else {
            return getSeekBarMidY() - curHeight;
        }
    }

    //画播放条
    private void drawTrack(Canvas canvas) {
        // Spans the whole track between the two thumb gaps, at the x it shares with the progress
        // line.
        canvas.drawLine(progressStart.x, getSeekBarStartY(), progressEnd.x, getSeekBarEndY(), trackPaint);
    }

    //画刻度
    private void drawTick(Canvas canvas) {
        // Drawn only when both tick length and width are set; it marks the zero point and reaches
        // rightward from the track centre.
        if (tickLength > 0 && tickWidth > 0) {
            final float y = getSeekBarMidY();
            canvas.drawLine(progressStart.x, y, progressStart.x + tickLength, y, tickPaint);
        }
    }

    //画thumb
    private void drawThumb(Canvas canvas) {
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, thumbPaint.getStrokeWidth(), thumbPaint);
    }

    private void drawProgress(Canvas canvas) {
        // currentHeight holds the last clamped thumb y, not a length.
        if (getCurrentHeight() > 0) {
            canvas.drawLine(progressStart.x, progressStart.y, progressEnd.x, progressEnd.y, progressPaint);
        }
    }

    private Paint createPaint(int width, int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(style);
        return paint;
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // Widths default to zero here, so prepareLayout can derive them from the view size.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.VERTICAL_SEEK_BAR, defStyleAttr,0);

            trackColor = ta.getColor(0, trackColor);
            progressColor = ta.getColor(6, progressColor);

            trackWidth = (int) ta.getDimension(10, 0);
            progressWidth = (int) ta.getDimension(7, 0);

            tickLength = (int) ta.getDimension(2, 0);
            tickWidth = (int) ta.getDimension(1, 0);

            thumbSize = (int) ta.getDimension(4,0);

            canDrag = ta.getBoolean(3, false);

            ta.recycle();
        }
    }

    private void initPoints() {
        // Recreated together with the paints on every re-layout, so new widths and thumb size take
        // effect.
        progressStart = new Point();
        progressEnd = new Point();
        thumbCenter = new Point();

        initPaints();
    }

    private void initPaints() {
        // Drawing in software lets the shadow layers set below render on lines and circles.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        trackPaint = createPaint(trackWidth, trackColor, Paint.Style.STROKE);
        trackPaint.setShadowLayer(10.0f, 1.0f, 1.0f, 0x30000000);
        tickPaint = createPaint(tickWidth, trackColor, Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint = createPaint(progressWidth, progressColor, Paint.Style.STROKE);
        progressPaint.setShadowLayer(10.0f, 1.0f, 1.0f, 0x30000000);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        // The stroke width of this fill paint serves only to store the size; drawThumb reads it
        // back as the circle radius.
        thumbPaint = createPaint(thumbSize, progressColor, Paint.Style.FILL);
        thumbPaint.setShadowLayer(10.0f, 1.0f, 1.0f, 0x30000000);
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only flags the change; the next prepareLayout call recomputes the geometry.
        needsLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once laid out prepareLayout only returns true until the size changes, so running it on
        // every draw is cheap.
        ready = prepareLayout();
        if (ready) {
            drawTick(canvas);
            drawTrack(canvas);
            drawProgress(canvas);
            drawThumb(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When dragging is disabled, touches fall through to the default View handling.
        if (canDrag) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    if (seekListener != null) {
                        // The listener gets 0 on press, 2 on each move and 1 on release; the
                        // release code comes after the final position has been reported.
                        seekListener.onTrackingChanged(getId(), 0);
                    }
                    moveThumb((int) event.getY(), true, true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 2);
                    }
                    moveThumb((int) event.getY(), true, true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    moveThumb((int) event.getY(), true, true);
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 1);
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    //百分比
    public void setProgressValue(final int progress) {
        // Values outside -maxProgress..maxProgress are ignored and change nothing.
        if (progress > maxProgress || progress < -maxProgress) {
            return;
        }

        this.progress = progress;
        lastProgress = progress;
        // Geometry is current, so the thumb moves and redraws at once.
        if (!needsLayout && ready) {
            moveThumb(progressToY(progress), false, true);
        } else {
            // Otherwise placement waits for the next pre-draw pass.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ready = prepareLayout();
                    if (ready) {
                        moveThumb(progressToY(lastProgress), false, true);
                    }
                    // The listener removes itself after one pass even when layout was not ready;
                    // returning false cancels that frame.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    public void setSeekListener(SeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    //标记最大进度
    public void setTotalValue(int length) {
        // Changes only the scale: the thumb stays put until the next moveThumb, and later range
        // checks and conversions use the new maximum.
        maxProgress = length;
    }
}
