package arcsoft.pssg.aplmakeupprocess.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws up to two template bitmaps onto a copy of a photo.
 */
public final class APLImageRenderHelper {

    private APLImageRenderHelper() {
    }

    /**
     * A copy of src with first drawn through firstMatrix and second through secondMatrix (either may
     * be null). smooth filters the scaled templates; useMask draws them only where src is opaque.
     */
    public static Bitmap renderImage(Bitmap src, Bitmap first, Bitmap second, Matrix firstMatrix, Matrix secondMatrix,
                                     boolean smooth, boolean useMask) {
        if (src == null) {
            return null;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(smooth);
        if (useMask) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        if (first != null) {
            canvas.drawBitmap(first, firstMatrix != null ? firstMatrix : new Matrix(), paint);
        }
        if (second != null) {
            canvas.drawBitmap(second, secondMatrix != null ? secondMatrix : new Matrix(), paint);
        }
        return result;
    }
}
