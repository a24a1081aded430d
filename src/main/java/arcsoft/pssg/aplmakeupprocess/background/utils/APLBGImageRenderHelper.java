package arcsoft.pssg.aplmakeupprocess.background.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Bitmaps for background work: a plain colour fill and a blurred copy.
 */
public class APLBGImageRenderHelper {

    /** A new bitmap of the size, filled with the colour. */
    public static Bitmap getColorRenderImage(int color, Point size) {
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A blurred copy of the bitmap (a box blur of the radius, across then down), or null for
     * none. With recycleSource the source bitmap is recycled.
     */
    public static Bitmap blurImage(Context context, Bitmap source, int radius, boolean recycleSource) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] pass = new int[w * h];
        boxBlur(pixels, pass, w, h, 1, w, radius);
        boxBlur(pass, pixels, h, w, w, 1, radius);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        if (recycleSource) {
            source.recycle();
        }
        return result;
    }

    /** Averages each pixel over radius pixels either side along lines of length len. */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(len - 1, i + radius);
                long a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int c = in[base + j * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
    }
}
