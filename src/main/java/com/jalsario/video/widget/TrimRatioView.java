/*
 * A rounded tile that shows either a decoded image or a white frame of a given aspect ratio, with
 * its fill colour chosen by selection state. onDraw paints the background, then the bitmap, then
 * the ratio frame. The bitmap is decoded lazily from imagePath on draw, whenever the field is null
 * or recycled. setImage and setResBM change the source, and detaching from the window releases the
 * bitmap.
 */
package com.jalsario.video.widget;

import com.jalsario.video.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.SelneTix.tools.DensityUtils;

import app.assets.BitmapUtils;

import ui.attrs.StyleableAttrs;

public class TrimRatioView extends View {
    static final int DEFAULT_RADIUS = (int) DensityUtils.dpToPx(6.0F);

    Bitmap bitmap;
    Paint bitmapPaint;
    Paint fillPaint;
    int normalColor;
    int selectedColor;
    /**
     * Read with getInt from attribute index 0, not as a dimension.
     */
    int cornerRadius = DEFAULT_RADIUS;
    int padding = 0;
    String imagePath;
    /**
     * Tells decodeBitmap whether imagePath names an asset; not read from attributes, so it stays
     * false until setImage.
     */
    boolean fromAssets;
    int ratioW;
    int ratioH;
    Paint framePaint;

    public TrimRatioView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrimRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TrimRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        normalColor = this.getResources().getColor(R.color.trim_ratio_normal_color);
        selectedColor = this.getResources().getColor(R.color.trim_ratio_selected_color);
        initAttrs(context, attrs, defStyleRes);
    }

    private void loadBitmap() {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            // With imagePath null after setImage(int, int), the result of decodeBitmap decides
            // whether anything is drawn.
            this.bitmap = BitmapUtils.decodeBitmap(getContext(), this.imagePath, this.fromAssets);
        }
    }

    private void drawBackground(Canvas canvas) {
        this.fillPaint.setColor(isSelected() ? this.selectedColor : this.normalColor);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
    }

    private void drawBitmap(Canvas canvas) {
        loadBitmap();

        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }

        // The whole bitmap is stretched into the view bounds minus padding, so its aspect ratio is
        // not kept.
        Rect fromRect = new Rect(0, 0, this.bitmap.getWidth() ,this.bitmap.getHeight());
        Rect toRect = new Rect(this.padding, this.padding, getWidth() - this.padding, getHeight() - this.padding);
        canvas.drawBitmap(this.bitmap, fromRect, toRect, this.bitmapPaint);
    }


    private void initAttrs(Context context, AttributeSet attrs, int defStyleRes) {
        TypedArray taShare = context.obtainStyledAttributes(attrs,
                                                            StyleableAttrs.trimRatioViewAttrs);

        // Attribute index 1 is the image path and index 0 the corner radius.
        this.imagePath = taShare.getString(1);

        this.cornerRadius = taShare.getInt(0, DEFAULT_RADIUS);

        taShare.recycle();

        initPaints();
    }

    private void initPaints() {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        this.framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(DensityUtils.dpToPx(1.5F));
        // Opaque white 1.5dp stroke used only for the ratio frame.
        this.framePaint.setColor(0xFFFFFFFF);
    }

    private void recycleBitmap() {
        BitmapUtils.recycle(this.bitmap);
    }

    public void setImage(String imagePath, boolean fromAssets) {
        this.imagePath = imagePath;
        this.fromAssets = fromAssets;
        BitmapUtils.recycle(this.bitmap);
    }

    /**
     * Shows a ratio in place of an image: a frame of ratioW:ratioH centred in the view.
     */
    public void setImage(int ratioW, int ratioH) {
        // Clearing the path lets drawRatio run, since it returns early whenever imagePath is set.
        setImage(null, false);
        this.ratioW = ratioW;
        this.ratioH = ratioH;
    }

    private void drawRatio(Canvas canvas) {
        if (this.imagePath != null || this.ratioW <= 0 || this.ratioH <= 0) {
            return;
        }
        // The longer ratio side takes 60% of the smaller view side; e.g. a 200x100 view with 16:9
        // gives w 60, h 33.75, at left 70, top 33.125.
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float w = this.ratioW >= this.ratioH ? side : side * this.ratioW / this.ratioH;
        float h = this.ratioH >= this.ratioW ? side : side * this.ratioH / this.ratioW;
        float l = (getWidth() - w) / 2f;
        float t = (getHeight() - h) / 2f;
        canvas.drawRect(l, t, l + w, t + h, this.framePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After release, loadBitmap decodes again on the next draw if the view is reattached.
        recycleBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawBackground(canvas);

        drawBitmap(canvas);

        drawRatio(canvas);
    }

    public void setResBM(Bitmap bitmap) {
        // The previous bitmap is released before the new one is stored; loadBitmap keeps the new
        // one unless it is null or recycled.
        BitmapUtils.recycle(this.bitmap);
        this.bitmap = bitmap;
    }

}
