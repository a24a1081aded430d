/*
 * Clips the layout and all its children to a rounded rectangle. Corner radii come from XML
 * attributes when the layout is created, and the clip path is rebuilt from the view size on every
 * size change. Once setRect supplies a fixed rectangle, later size changes no longer replace that
 * path. draw applies the clip around the whole normal draw pass.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.attrs.StyleableAttrs;

public class RoundLayerMaskLayout extends FrameLayout {
    float radius;
    float radiusTopLeft;
    float radiusTopRight;
    float radiusBottomRight;
    float radiusBottomLeft;
    RectF bounds;
    Path outerPath;
    Path innerPath;
    boolean rectFixed;

    public RoundLayerMaskLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLayerMaskLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundLayerMaskLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleRes);
    }

    /**
     * The radii array holds an x and y radius per corner in the order Path expects: top-left,
     * top-right, bottom-right, bottom-left.
     */
    private void buildPaths(RectF rectF) {
        bounds = rectF;
        outerPath = new Path();
        outerPath.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
        innerPath = new Path();
        innerPath.addRoundRect(bounds,
            new float[] {
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
            }, Path.Direction.CW);
        outerPath.op(innerPath, Path.Op.DIFFERENCE);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray array =
            context.obtainStyledAttributes(attrs, StyleableAttrs.roundLayerMaskAttrs);
        // Indexes refer to positions in the styleable array. A positive uniform radius at index 2
        // overrides the four per-corner values.
        radius = array.getDimension(2, 0.0f);
        if (radius > 0) {
            radiusTopLeft = radiusTopRight = radiusBottomRight = radiusBottomLeft = radius;

        } else {
            radiusTopLeft = array.getDimension(3, 0);
            radiusTopRight = array.getDimension(4, 0);
            radiusBottomRight = array.getDimension(1, 0);
            radiusBottomLeft = array.getDimension(0, 0);
        }

        array.recycle();
        onAttributesLoaded();
        // A FrameLayout skips its own draw pass by default. Clearing that flag makes the
        // overridden draw run, so the clip also applies to the children.
        setWillNotDraw(false);
    }

    private void onAttributesLoaded() {}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!rectFixed) {
            buildPaths(new RectF(0, 0, w, h));
        }
    }

    /**
     * After this call onSizeChanged stops rebuilding the paths, so the clip keeps this rectangle
     * even when the view is resized.
     */
    public void setRect(RectF rectF) {
        rectFixed = true;
        buildPaths(rectF);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip from affecting whatever the parent draws after this view.
        canvas.save();
        canvas.clipPath(innerPath, Region.Op.INTERSECT);
        super.draw(canvas);
        canvas.restore();
    }
}
