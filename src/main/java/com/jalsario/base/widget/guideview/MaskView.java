/*
 * Draws a full-size tinted layer, then erases the target rect or a circle around it from that
 * layer, so the content under the mask shows through the hole. Each setter stores its value and
 * invalidates, so the next onDraw picks the change up. A GuideListener, if set, then draws on top
 * of the finished mask.
 */
package com.jalsario.base.widget.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A dimming layer with a clear hole over the highlighted rect. Children (the guide's tips) are
 * laid out by the {@link GuideView}.
 */
public class MaskView extends FrameLayout {
    /** Highlight shapes. */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;

    /** Where this mask sits in the window; target rects are relative to it. */
    public int offsetX;
    public int offsetY;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private int fillColor = Color.BLACK;
    private int fillAlpha = 255;
    private int shape = SHAPE_RECT;
    private float corner;
    private GuideListener listener;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the mask and its hole would never be
        // drawn.
        setWillNotDraw(false);
        // The software layer gives the mask its own offscreen bitmap, so the CLEAR paint erases
        // only the mask's pixels and the hole becomes transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setFullingColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setFullingAlpha(int alpha) {
        fillAlpha = alpha;
        invalidate();
    }

    public void setHighTargetCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    public void setHighTargetGraphStyle(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setTargetRect(Rect rect) {
        targetRect.set(rect);
        invalidate();
    }

    /**
     * Returns the live field, not a copy, so changing it alters the next draw without an
     * invalidate.
     */
    public RectF getTargetRect() {
        return targetRect;
    }

    void setGuideListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(fillColor);
        // Set after the color, so this alpha replaces any alpha carried in fillColor.
        fillPaint.setAlpha(fillAlpha);
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        // An empty rect, with zero or negative width or height, leaves the whole view dimmed.
        if (!targetRect.isEmpty()) {
            if (shape == SHAPE_CIRCLE) {
                // The radius is half the longer side: a 100×40 rect gives 50, so the hole spans
                // the full width and reaches 30 past the top and the bottom.
                canvas.drawCircle(targetRect.centerX(), targetRect.centerY(),
                        Math.max(targetRect.width(), targetRect.height()) / 2f, clearPaint);
            } else {
                canvas.drawRoundRect(targetRect, corner, corner, clearPaint);
            }
        }
        if (listener != null) listener.onDrawMask(this, canvas);
    }
}
