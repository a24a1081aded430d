/*
 * Wraps a Drawable as a sticker by rendering it once, at its intrinsic size, into an ARGB bitmap.
 * That bitmap is then drawn through the sticker's matrix on every frame. One Paint carries both
 * the alpha and, once masking is set, a Porter-Duff mode that either keeps or erases what was
 * drawn beneath the sticker.
 */
package com.jalsario.sticker.visual.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.io.Serializable;

import app.assets.BitmapUtils;

public class DrawableSticker extends Sticker implements Serializable {
    private Drawable drawable;
    private Rect destRect;
    private Bitmap bitmap;
    private Paint paint;

    /**
     * The intrinsic width and height must be positive, because Bitmap.createBitmap rejects a zero
     * or negative size.
     */
    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        this.destRect = new Rect(0, 0, width, height);
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawable.setBounds(destRect);
        drawable.draw(bitmapCanvas);
        this.paint = new Paint();
    }

    @Override
    @NonNull
    public DrawableSticker setAlpha(int alpha) {
        // draw() uses only the prerendered bitmap and the paint, so the paint's alpha is the one
        // that shows on screen.
        drawable.setAlpha(alpha);
        paint.setAlpha(alpha);
        return this;
    }

    /**
     * DST_IN keeps the pixels beneath only where this bitmap is opaque, and DST_OUT erases them
     * there.
     */
    public void setMasked(boolean mask) {
        if (mask) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // save/restore keeps the sticker matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawBitmap(bitmap, null, destRect, paint);
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }

        // The bitmap is recycled here, so draw must not run after release.
        BitmapUtils.recycle(bitmap);
    }
}
