/*
 * Static helpers for loading and resizing bitmaps, measuring the bounds of points and classifying
 * characters. containsCombiningMark walks a string code point by code point and passes each one to
 * isCombiningCodePoint, so a surrogate pair is tested as one value. The other helpers do not
 * depend on each other.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.SelneTix.tools.DensityUtils;

public class BitmapUtils {

    public static Drawable loadResourceDrawable(Context ctx, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }

    public static boolean containsCombiningMark(String text) {
        // The index moves by the code point's char count, 1 or 2, so a supplementary character is
        // never split into halves.
        for (int i = 0; i < text.length(); ) {
            int codePoint = Character.codePointAt(text, i);
            if (isCombiningCodePoint(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static Rect getCenterCropRect(Bitmap bitmap, int w, int h) {

        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();
        float widthRatio = 1.0f * w / imgW;
        float heightRatio = 1.0f * h / imgH;
        // The larger ratio picks a source region that has the target's aspect ratio and still fits
        // inside the bitmap.
        float centerCropRatio = Math.max(widthRatio, heightRatio);
        int newW = (int) (w / centerCropRatio);
        int newH = (int) (h / centerCropRatio);
        int offsetX = 0, offsetY = 0;
        if (widthRatio < heightRatio) {
            offsetX = (imgW - newW) / 2;
        } else {
            offsetY = (imgH - newH) / 2;
        }
        // For example, a 400x200 bitmap with a 100x100 target gives ratios 0.25 and 0.5 and a
        // 200x200 region with offsetX 100, so the rect is (100, 0, 300, 200).
        return new Rect(offsetX, offsetY, offsetX + newW, offsetY + newH);
    }

    public static Bitmap decodeScaledFile(String filePath, boolean needScale) {
        Bitmap out = null;
        try {
            out = BitmapFactory.decodeFile(filePath);
            if (out != null && needScale) {
                float maxSize = Math.max(out.getWidth(), out.getHeight());
                // Only bitmaps whose longer side exceeds 200dp are shrunk; if 200dp is 600 px, a
                // 1200x800 image scales by 0.5 to 600x400.
                if (maxSize > DensityUtils.dpToPx(200.0f)) {
                    float scale = DensityUtils.dpToPx(200.0f) * 1.0f / maxSize;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaled = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), matrix, true);
                    // createBitmap can return the same object, so the source is recycled only when
                    // a separate scaled bitmap was made.
                    if (out != scaled) {
                        out.recycle();
                        out = scaled;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, and the method returns whatever bitmap it holds, which is null
            // when decoding failed.
            e.printStackTrace();
        }
        return out;
    }

    public static boolean isInvalidXmlChar(char c) {
        return c != 0x0
                && c != 0x9
                && c != 0xA
                && c != 0xD
                && (c < 0x20 || c > 0xD7FF)
                && (c < 0xE000 || c > 0xFFFD)
                && (c < 0x10000 || c > 0x10FFFF);
    }

    public static boolean isCombiningCodePoint(int codePoint) {
        return (0x0080 <= codePoint && codePoint <= 0x02AF)
                || (0x0300 <= codePoint && codePoint <= 0x03FF)
                || (0x0600 <= codePoint && codePoint <= 0x06FF)
                || (0x0C00 <= codePoint && codePoint <= 0X0C7F)
                || (0x1DC0 <= codePoint && codePoint <= 0x1DFF)
                || (0x1E00 <= codePoint && codePoint <= 0x1EFF)
                || (0x2000 <= codePoint && codePoint <= 0x209F)
                || (0x20D0 <= codePoint && codePoint <= 0x214F)
                || (0x2190 <= codePoint && codePoint <= 0x23FF)
                || (0x2460 <= codePoint && codePoint <= 0x25FF)
                || (0x2600 <= codePoint && codePoint <= 0x27EF)
                || (0x2900 <= codePoint && codePoint <= 0x29FF)
                || (0x2B00 <= codePoint && codePoint <= 0x2BFF)
                || (0x2C60 <= codePoint && codePoint <= 0x2C7F)
                || (0x2E00 <= codePoint && codePoint <= 0x2E7F)
                || (0xA490 <= codePoint && codePoint <= 0xA4CF)
                || (0xE000 <= codePoint && codePoint <= 0xF8FF)
                || (0xFE00 <= codePoint && codePoint <= 0xFE0F)
                || (0xFE30 <= codePoint && codePoint <= 0xFE4F)
                || (0x1F000 <= codePoint && codePoint <= 0x1F02F)
                || (0x1F0A0 <= codePoint && codePoint <= 0x1F0FF)
                || (0x1F100 <= codePoint && codePoint <= 0x1F64F)
                || (0x1F680 <= codePoint && codePoint <= 0x1F6FF)
                || (0x1F910 <= codePoint && codePoint <= 0x1F96B)
                || (0x1F980 <= codePoint && codePoint <= 0x1F9E0);
    }

    public static void computeBounds(@NonNull RectF bounds, @NonNull float[] points) {
        // Starting from inverted infinities lets the first point set all four sides.
        bounds.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        // The array is read as x,y pairs, and a trailing odd value is skipped.
        for (int i = 1; i < points.length; i += 2) {
            // Each coordinate is rounded to one decimal before it is compared, so 12.345 becomes
            // 12.3.
            final float x = (float) Math.round(points[i - 1] * 10) / 10;
            final float y = (float) Math.round(points[i] * 10) / 10;

            bounds.left = Math.min(x, bounds.left);
            bounds.top = Math.min(y, bounds.top);
            bounds.right = Math.max(x, bounds.right);
            bounds.bottom = Math.max(y, bounds.bottom);
        }
        // With no points the rect stays inverted, and sort swaps it to negative infinity for left
        // and top and positive infinity for right and bottom.
        bounds.sort();
    }
}
