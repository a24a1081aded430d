/*
 * Draws a vertical seek bar that fills from the bottom, with progress running from 0 at the bottom
 * end to maxProgress at the top, and reports drags to a listener. prepareLayout works out the
 * geometry once the view has a height and parks the thumb at the bottom. moveThumb clamps a y
 * value, places the filled line and the thumb, and derives progress. A small anchor keeps the last
 * progress and y that moveThumb produced, so progressToY can return that exact y for that progress
 * instead of a rounded one. After a resize, onSizeChanged queues the current progress again so it
 * survives the new layout.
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

/**
 * 从下到上的VSeekbar
 */
public class VerticalSeekBarEx extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint thumbPaint;

    private Point progressStart;
    private Point progressEnd;
    private Point thumbCenter;
    //上下padding，该值有效长度为trackLength+thumbSize*2
    private int thumbSize;
    //有效绘制宽度
    private int contentWidth;
    //有效绘制长度
    private int trackLength;

    //需要布局
    private boolean needsLayout;

    private int trackWidth;
    private int trackColor = Color.BLACK;

    private int progressWidth;
    private int progressColor = Color.RED;
    //当前高度
    private int currentHeight;
    //最大值比例
    private int maxProgress = 100;
    private int progress;
    private int lastProgress;
    //宽度准备好了
    private boolean ready;

    //手势是否可以控制
    private boolean canDrag;

    private SeekBarListener seekListener;
    /**
     * Holds the last progress and y from moveThumb; progressToY reads it.
     */
    private ProgressAnchor anchor;


    public VerticalSeekBarEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }


    //计算高度
    private boolean prepareLayout() {
        // Geometry is recomputed only after a size change or before the first successful layout.
        if (needsLayout || trackLength <= 0) {
            if (getHeight() > 0) {
                //宽度
                if (trackWidth <= 0) {//没有设置
                    trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                }
                if (progressWidth <= 0) {
                    progressWidth = trackWidth;
                }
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
                moveThumb(getSeekBarStartY(), false, false);
                // The thumb was just parked at the bottom, which also reset the anchor to progress
                // 0 at the new start y.
                needsLayout = false;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Here the end is the top of the track and the start is the bottom, the reverse of screen
     * order.
     */
    private int getSeekBarEndY() {
        return getPaddingTop() + thumbSize;
    }

    private int getSeekBarStartY() {
        return getHeight() - getPaddingBottom() - thumbSize;
    }

    /**
     * The filled line always runs from the bottom start up to the clamped y.
     */
    private void moveThumb(int y, boolean callback, boolean redraw) {
        //确保y限制在上下边界
        if (y > getSeekBarStartY()) {
            y = getSeekBarStartY();
        } else if (y < getSeekBarEndY()) {
            y = getSeekBarEndY();
        }
        currentHeight = y;
        int thumbSize = this.thumbSize;
        final int x;
        if (progressWidth > 0 && progressWidth <= contentWidth) {
            x = getPaddingLeft() + (contentWidth - progressWidth) / 2 + progressWidth / 2;
        } else {
            progressWidth = contentWidth;
            x = getPaddingLeft() + contentWidth / 2;
        }
        progressStart.set(x, getSeekBarStartY());
        progressEnd.set(x, y);
        thumbCenter.set(x, y);
        thumbPaint.setStrokeWidth(thumbSize);
        if (y == getSeekBarStartY()) {
            progress = 0;
        } else if (y == getSeekBarEndY()) {
            progress = maxProgress;
        } else {
            // Example: height 200, no padding and thumbSize 25 give start 175, end 25 and
            // trackLength 150; y 100 yields (175 - 100) * 100 / 150 = 50.
            progress = (getSeekBarStartY() - y) * maxProgress / trackLength;
            if (progress > maxProgress) {
                progress = maxProgress;
            } else if (progress < 0) {
                progress = 0;
            }
        }
        // Recorded after clamping, so progressToY can give back this exact y for this progress.
        anchor.update(progress, y);
        if (callback && seekListener != null) {
            seekListener.onProgressChanged(getId(), progress, x, y);
        }
        if (redraw) {
            invalidate();
        }
    }

    private int progressToY(int progress) {
        // Integer division loses the exact y: with the example geometry, y 101 gives progress 49,
        // yet 49 maps back to 175 - 73 = 102; the anchor returns 101, so setting the current value
        // again does not shift the thumb.
        if (progress == anchor.progress) {
            return (int) anchor.position;
        }
        // Multiplies before dividing, so progress * trackLength must stay within int range.
        int curHeight = progress * trackLength / maxProgress;
        return getSeekBarStartY() - curHeight;
    }

    //画播放条
    private void drawTrack(Canvas canvas) {
        // Spans the whole track from bottom to top, at the x it shares with the filled line.
        canvas.drawLine(progressStart.x, getSeekBarStartY(), progressEnd.x, getSeekBarEndY(), trackPaint);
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
        // Created before the attributes are read, so it exists even when attrs is null; the first
        // moveThumb overwrites it.
        anchor = new ProgressAnchor(0, 0);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.VERTICAL_SEEK_BAR, defStyleAttr, 0);

            trackColor = ta.getColor(0, trackColor);
            progressColor = ta.getColor(6, progressColor);

            trackWidth = (int) ta.getDimension(10, 0);
            progressWidth = (int) ta.getDimension(7, 0);

            thumbSize = (int) ta.getDimension(4, 0);

            canDrag = ta.getBoolean(3, false);

            ta.recycle();
        }
    }

    private void initPoints() {
        progressStart = new Point();
        progressEnd = new Point();
        thumbCenter = new Point();

        initPaints();
    }

    private void initPaints() {
        // Drawing in software lets the shadow layers on the track and thumb render.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        trackPaint = createPaint(trackWidth, trackColor, Paint.Style.STROKE);
        trackPaint.setShadowLayer(10.0f, 1.0f, 1.0f, 0x30000000);
        progressPaint = createPaint(progressWidth, progressColor, Paint.Style.STROKE);

        // The stroke width here only stores the size; drawThumb reads it back as the circle
        // radius.
        thumbPaint = createPaint(thumbSize, progressColor, Paint.Style.FILL);
        thumbPaint.setShadowLayer(10.0f, 1.0f, 1.0f, 0x30000000);
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsLayout = true;
        // trackLength is set only after a successful layout, so the first sizing skips this;
        // because needsLayout is now true, setProgressValue takes the deferred path and restores
        // progress after the re-layout.
        if (trackLength > 0) {
            setProgressValue(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ready = prepareLayout();
        if (ready) {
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
                    if (seekListener != null) {
                        // The listener gets 0 on press, 2 on each move and 1 on release, after the
                        // final position has been reported.
                        seekListener.onTrackingChanged(getId(), 0);
                    }
                    moveThumb((int) event.getY(), true, true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (seekListener != null) {
                        seekListener.onTrackingChanged(getId(), 2);
                    }
                    moveThumb((int) event.getY(), true, true);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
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
        // Negative values and values above maxProgress are ignored and change nothing.
        if (progress > maxProgress || progress < 0) {
            return;
        }

        this.progress = progress;
        lastProgress = progress;
        // Geometry is current, so the thumb moves and redraws at once.
        if (!needsLayout && ready) {
            moveThumb(progressToY(progress), false, true);
        } else {
            // This waits for a pre-draw pass with layout ready and applies the latest lastProgress.
            // The listener then removes itself, and returning false cancels that frame.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ready = prepareLayout();
                    if (!ready) {
                        return true;
                    }
                    moveThumb(progressToY(lastProgress), false, true);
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
        // The thumb is not moved; later range checks and conversions use the new maximum.
        maxProgress = length;
        // -1 can never pass setProgressValue's range check, so the anchor cannot match and the
        // next lookup is computed from the new maximum.
        anchor.update(-1, 0);
    }

    /**
     * Mutable pair of progress and y; each view has one instance, updated in place.
     */
    private static final class ProgressAnchor {
        private int progress;
        private float position;

        public ProgressAnchor(int progress, float position) {
            this.progress = progress;
            this.position = position;
        }

        public void update(int progress, float position) {
            this.progress = progress;
            this.position = position;
        }
    }
}
