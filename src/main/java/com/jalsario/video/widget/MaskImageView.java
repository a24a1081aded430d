/*
 * Renders a small selectable swatch whose look depends on the integer mode: a slashed circle for
 * empty, a mask bitmap over a colour fill, a picture, a plain filled rounded square, or only a
 * number. Setters store a bitmap, colour or picture, set the mode and call invalidate; onDraw then
 * chooses the draw helpers for that mode. The view owns the mask and picture bitmaps it is given:
 * replacing either one recycles the old one. The selected state, the colorIndex number and
 * borderDisabled only add overlays: an empty-state tint, a border and an outlined number.
 */
package com.jalsario.video.widget;

import app.assets.BitmapUtils;
import util.SizeUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SelneTix.tools.DensityUtils;
import com.jalsario.video.R;

import java.io.IOException;
import java.io.InputStream;

public class MaskImageView extends View {
    public static int MODE_EMPTY = 0;
    public static int MODE_BITMAP = 1;
    public static int MODE_TEXT = 2;
    public static int MODE_PIC = 3;
    public static int MODE_BITMAP_ALT = 4;
    public static int MODE_FILLED = 5;

    int mode = MODE_EMPTY;
    int strokeColor;
    int strokeWidth = (int) DensityUtils.dpToPx(2);
    int foreColor;
    int selectedColor;
    /**
     * Fully opaque grey used for the empty icon while not selected; selectedColor is used when
     * selected.
     */
    int unselectedColor = 0xFF323134;
    Bitmap mask;
    /**
     * A value below zero hides the number overlay.
     */
    int colorIndex = -1;
    int padding = (int) DensityUtils.dpToPx(4);
    float textSize = SizeUtils.spToPx(12);
    int borderWidth = (int) DensityUtils.dpToPx(2);
    int textColor = Color.WHITE;
    int shadowColor = 0x40_00_00_00;
    int cornerRadius = (int) DensityUtils.dpToPx(3);
    Bitmap picBitmap;
    boolean borderDisabled;

    public MaskImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Draws a diagonal slash inside a ring. drawLine uses the stroke width even though the paint
     * style is FILL, and the style is switched to STROKE only so the circle draws as a ring.
     */
    private void drawEmptyIcon(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        if (isSelected()) {
            paint.setColor(selectedColor);
        } else {
            paint.setColor(unselectedColor);
        }

        int w = getWidth();
        int h = getHeight();
        // Integer division: for w=h=48 the slash runs from (32,16) to (16,32).
        canvas.drawLine(w * 2 / 3, h / 3, w / 3, h * 2 / 3, paint);

        paint.setStyle(Paint.Style.STROKE);
        // The radius leaves room for the padding and the stroke, so for h=40, padding=8 and
        // strokeWidth=4 it is 20-8-4 = 8.
        canvas.drawCircle(w / 2, h / 2, h / 2 - padding - strokeWidth, paint);
    }

    /**
     * Only selected views get the rounded outline, and disableBorder suppresses it for good.
     */
    private void drawBorder(Canvas canvas) {
        if (!borderDisabled && isSelected()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(new RectF(padding, padding, getWidth() - padding, getHeight() - padding), cornerRadius, cornerRadius, paint);
        }
    }

    private void drawIndexText(Canvas canvas) {
        if (colorIndex < 0) {
            return;
        }
        String indexText = String.valueOf(colorIndex);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        float textLength = paint.measureText(indexText);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float offset = 1.0f;
        float startX = (getWidth() - textLength) / 2;
        // Sets the baseline so the glyph box sits at the vertical centre: with ascent -11 and
        // descent 3 the baseline is h/2 + 4.
        float y = getHeight() / 2 + (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2;

        // Each digit is drawn with an eight-way shadow outline, then the text color on top
        for (int i = 0; i < indexText.length(); ++i) {
            String singleChar = String.valueOf(indexText.charAt(i));
            // Each digit is measured on its own so startX can advance one character at a time
            // while the outline passes are drawn.
            float subTextLength = paint.measureText(singleChar);

            paint.setColor(shadowColor);

            canvas.drawText(singleChar, startX - offset, y, paint);
            canvas.drawText(singleChar, startX + offset, y, paint);
            canvas.drawText(singleChar, startX, y - offset, paint);
            canvas.drawText(singleChar, startX, y + offset, paint);
            canvas.drawText(singleChar, startX + offset, y + offset, paint);
            canvas.drawText(singleChar, startX - offset, y - offset, paint);
            canvas.drawText(singleChar, startX + offset, y - offset, paint);
            canvas.drawText(singleChar, startX - offset, y + offset, paint);

            paint.setColor(textColor);
            canvas.drawText(singleChar, startX, y, paint);
            startX += subTextLength;
        }

    }

    /**
     * Builds an offscreen bitmap the size of the mask, fills it with a rounded rectangle in the
     * fore colour, draws the mask over it, then scales the result into the padded view area and
     * recycles the temporary bitmap. Nothing is drawn if the mask is missing or already recycled.
     */
    private void drawMaskBitmap(Canvas canvas) {
        if (mask == null || mask.isRecycled()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        Rect bounds = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // In the alternate bitmap mode the background is a fixed light grey, whatever foreColor
        // holds.
        int color = MODE_BITMAP_ALT == mode ? 0xFFEFEFEF : getPaintForeColor();
        Paint foreColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foreColorPaint.setFilterBitmap(true);
        foreColorPaint.setColor(color);
        bitmapCanvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, foreColorPaint);

        foreColorPaint.setXfermode(null);
        bitmapCanvas.drawBitmap(mask, bounds, bounds, paint);
        // Detaches the temporary bitmap from its canvas before the bitmap is drawn and recycled.
        bitmapCanvas.setBitmap(null);
        canvas.drawBitmap(bitmap, bounds, new Rect(padding, padding, getWidth() - padding, getHeight() - padding), paint);
        BitmapUtils.recycle(bitmap);
    }

    /**
     * Stretches the whole picture into the padded area without keeping its aspect ratio; a null or
     * recycled picture draws nothing.
     */
    private void drawPic(Canvas canvas) {
        if (picBitmap == null || picBitmap.isRecycled()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(picBitmap, new Rect(0, 0, picBitmap.getWidth(), picBitmap.getHeight()),
            new Rect(padding, padding, getWidth() - padding, getHeight() - padding), paint);
    }

    private void drawFilledBackground(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getPaintForeColor());
        canvas.drawRoundRect(new RectF(padding, padding, getWidth() - padding, getHeight() - padding), cornerRadius, cornerRadius, paint);
    }

    public MaskImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The border and the selected tint of the empty icon share one resource colour.
        strokeColor = selectedColor = ContextCompat.getColor(getContext(), R.color.color_007CDE);
        foreColor = ContextCompat.getColor(getContext(), R.color.theme_disable_color);
        initViews();
    }

    /**
     * Pure white, with or without alpha, becomes light grey 0xFFEFEFEF; any other colour is forced
     * opaque, so 0x00FF0000 draws as 0xFFFF0000.
     */
    private int getPaintForeColor() {
        if (foreColor == 0xFFFFFF || foreColor == Color.WHITE) {
            return 0xFF_EF_EF_EF;
        }
        return foreColor | 0xFF_00_00_00;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    private void initViews() {
    }

    /**
     * Takes ownership of the new bitmap and recycles the old one unless it is the same object, so
     * callers must not keep using a bitmap they have replaced.
     */
    private void setBitmapInternal(Bitmap bitmap, int color, int mode) {
        this.mode = mode;
        if (bitmap != mask) {
            BitmapUtils.recycle(mask);
        }
        mask = bitmap;
        foreColor = color;

        invalidate();
    }

    public int getForeColor() {
        // Returns only the RGB part: 0xFF112233 comes back as 0x112233.
        return foreColor & 0xFFFFFF;
    }

    public void disableBorder() {
        borderDisabled = true;
    }

    public void setMaskBitmap(Bitmap bitmap, int color) {
        setBitmapInternal(bitmap, color, MODE_BITMAP);
    }

    /**
     * Keeps the current mask, so switching back to a bitmap mode shows the last mask that was set.
     */
    public void setColorAndMode(int color, int mode) {
        foreColor = color;
        this.mode = mode;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A mode outside the listed constants draws nothing beyond the base View.
        if (MODE_EMPTY == mode) {
            drawEmptyIcon(canvas);

        } else if (MODE_BITMAP == mode || MODE_BITMAP_ALT == mode) {
            drawMaskBitmap(canvas);
            drawBorder(canvas);
            drawIndexText(canvas);

        } else if (MODE_PIC == mode) {
            drawPic(canvas);
            drawIndexText(canvas);

        } else if (MODE_FILLED == mode) {
            drawFilledBackground(canvas);
            drawBorder(canvas);
            drawIndexText(canvas);

        } else if (MODE_TEXT == mode) {
            drawIndexText(canvas);
        }
    }

    /**
     * An empty name does nothing, and a failed open only logs, leaving the view as it was. If
     * decoding fails, BitmapFactory returns null, so the view enters picture mode with no picture
     * and draws nothing.
     */
    public void setAssetPic(String picName) {
        if (TextUtils.isEmpty(picName)) {
            return;
        }
        try (InputStream inputStream = getContext().getAssets().open(picName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            setPic(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This setter and setPadding do not call invalidate, so the change shows at the next redraw.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Like setBitmapInternal, it recycles the previous picture when a different one is passed in.
     */
    public void setPic(Bitmap bitmap) {
        mode = MODE_PIC;
        if (bitmap != picBitmap) {
            BitmapUtils.recycle(picBitmap);
        }
        picBitmap = bitmap;

        invalidate();
    }
}
