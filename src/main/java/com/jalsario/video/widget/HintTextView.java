/*
 * Draws a rounded speech bubble with a small arrow on its bottom edge and an optional shadow,
 * behind a centred, auto-sized text label. On construction, the instance initializer sets
 * defaults, readAttributes overrides them from XML, and initPaints then creates both paints and
 * adds the label through addLabel. onSizeChanged rebuilds both outlines through buildPath for the
 * new size, and onDraw fills the shadow first, then the bubble. The shadow outline uses the full
 * bounds, while the bubble is inset by the shadow offsets.
 */
package com.jalsario.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.SelneTix.tools.DensityUtils;

import com.jalsario.video.R;
import ui.attrs.StyleableAttrs;

public class HintTextView extends FrameLayout {
    Path borderPath;
    Paint fillPaint;
    Paint shadowPaint;
    Path shadowPath;
    int shadowOffsetX;
    int shadowOffsetY;
    int blurRadius;
    float cornerRadius;
    int backgroundColor;
    int shadowColor;
    AppCompatTextView label;
    int textColor;
    int textSize;
    /**
     * Arrow geometry in pixels: arrowX is the arrow's left base point, measured from the view's
     * left edge, not from the bubble's inset. arrowHeight is the strip at the bottom that the
     * arrow occupies below the body.
     */
    int arrowX = (int) DensityUtils.dpToPx(80f);
    int arrowWidth = (int) DensityUtils.dpToPx(10f);  // the width of arrow's baseline
    int arrowHeight = (int) DensityUtils.dpToPx(7f);

    {
        // Instance initializers run after the super constructor and before readAttributes, so
        // these are the defaults that XML attributes override; resources are already reachable
        // here.
        backgroundColor = Color.RED;
        shadowColor = Color.parseColor("#05000000");
        textColor = getResources().getColor(R.color.hint_text_color);
        cornerRadius = DensityUtils.dpToPx(20f);
        textSize = (int) DensityUtils.dpToPx(16);
    }

    public HintTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Traces the outline clockwise from the left edge just below the top-left corner, inset by
     * offsetX and offsetY. The body ends arrowHeight above the bottom so the arrow tip reaches the
     * bottom edge. Example with offsets 0, size 300x100, corner 20, arrowX 80, arrowWidth 10 and
     * arrowHeight 7: the body bottom is at y 93, the arrow base runs from x 80 to 90, and the tip
     * is at (85, 100).
     */
    private void buildPath(Path path, int offsetX, int offsetY) {
        path.reset();
        float diameter = cornerRadius *2;
        path.moveTo(offsetX, offsetY + cornerRadius);

        // top left
        path.arcTo(offsetX,
                offsetY,
                offsetX + diameter,
                offsetY + diameter,
                180,
                90,
                false);
        path.lineTo(getWidth() - cornerRadius - offsetX, offsetY);
        // top right
        path.arcTo(getWidth() - diameter - offsetX,
                offsetY,
                getWidth() - offsetX,
                offsetY + diameter,
                270,
                90,
                false);
        // The right edge runs down to where the bottom-right arc begins, which sits arrowHeight
        // higher than on a plain rounded rectangle.
        path.lineTo(getWidth() - offsetX, getHeight() - offsetY - cornerRadius - arrowHeight);
        // bottom right
        path.arcTo(getWidth() - offsetX - diameter,
                getHeight() - offsetY- diameter - arrowHeight,
                getWidth() - offsetX,
                getHeight() - offsetY - arrowHeight,
                0,
                90,
                false);
        // the arrow: its right base point, then its tip
        path.lineTo(arrowX + arrowWidth, getHeight() - offsetY - arrowHeight);
        path.lineTo(arrowX + arrowWidth/2, getHeight() - offsetY);
        // the arrow's left base point, then the rest of the bottom edge
        path.lineTo(arrowX, getHeight() - offsetY - arrowHeight);
        path.lineTo(offsetX + cornerRadius, getHeight() - offsetY - arrowHeight);
        // bottom left
        path.arcTo(offsetX,
                getHeight() - offsetY - diameter - arrowHeight,
                offsetX + diameter,
                getHeight() - offsetY - arrowHeight,
                90,
                90,
                false);
        // The path returns to its start without close(); filling with the FILL paint closes it
        // implicitly.
        path.lineTo(offsetX,  offsetY + cornerRadius);
    }

    /**
     * With no offset and no blur, the shadow path equals the bubble path and would be fully
     * hidden, so it is skipped. It is drawn first so the bubble covers it.
     */
    private void drawBubble(Canvas canvas) {
        if (shadowOffsetX > 0 || shadowOffsetY > 0 || blurRadius > 0) {
            canvas.drawPath(shadowPath, shadowPaint);
        }
        canvas.drawPath(borderPath, fillPaint);
    }

    /**
     * Each getter falls back to the current field value, so missing attributes keep the
     * initializer defaults, and shadow offsets and blur default to 0. Paints and the label are
     * built afterwards because they read these values.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.HintTextView);
        arrowX = a.getDimensionPixelOffset(1, arrowX);
        arrowWidth = a.getDimensionPixelOffset(2, arrowWidth);
        arrowHeight = a.getDimensionPixelOffset(0, arrowHeight);

        shadowOffsetX = a.getDimensionPixelOffset(7, shadowOffsetX);
        shadowOffsetY = a.getDimensionPixelOffset(8, shadowOffsetY);
        blurRadius = a.getDimensionPixelOffset(5, blurRadius);

        cornerRadius = a.getDimension(4, cornerRadius);
        backgroundColor = a.getColor(3, backgroundColor);
        shadowColor = a.getColor(6, shadowColor);
        a.recycle();
        initPaints();
    }

    private void addLabel() {
        label = new AppCompatTextView(getContext());
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Mode 1 is uniform auto-sizing; with the next call the label shrinks from textSize down
        // to 4dp in 2px steps (unit 0 is pixels) to fit its box.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(label, 1);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(label, (int) DensityUtils.dpToPx(4f), textSize, 2, 0);
        label.setGravity(Gravity.CENTER);
        label.setText(getResources().getText(R.string.trim_hint));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        int margin = (int) DensityUtils.dpToPx(4f);
        // The margins keep the label inside the bubble body: the sides and top add the shadow
        // inset, and the bottom adds arrowHeight so the text stays clear of the arrow strip.
        params.leftMargin = margin + shadowOffsetX;
        params.topMargin = shadowOffsetY + margin;
        params.rightMargin = shadowOffsetX + margin;
        params.bottomMargin = margin + arrowHeight;
        addView(label, params);
    }


    private void initPaints() {
        // A software layer is used so the blur mask filter is applied when drawing. Setting a
        // background also makes this FrameLayout run onDraw, which a layout without a background
        // skips.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setBackgroundResource(R.color.hint_view_background);

        borderPath = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);

        shadowPath = new Path();
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shadowColor);
        if (blurRadius > 0) {
            // INNER keeps the blur inside the shadow shape, which already spans the whole view.
            shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.INNER));
        }

        addLabel();
    }

    private void updatePaths() {
        // The bubble is inset by the shadow offsets on every side while the shadow uses the full
        // bounds, so the shadow shows as a rim around the bubble.
        buildPath(borderPath, shadowOffsetX, shadowOffsetY);
        buildPath(shadowPath, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBubble(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both paths depend on getWidth and getHeight, so they are rebuilt here; before the first
        // size change they are empty and onDraw fills nothing.
        updatePaths();
    }


    public HintTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HintTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleRes);
    }
}
