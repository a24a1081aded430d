/*
 * Static helpers that make Android bitmaps by scaling, cropping, rotating, compositing, blurring,
 * or decoding from files, assets and the media store. The transforming methods treat a null or
 * already recycled input as a no-op and return it or null. Many take a recycleSrc or recycle flag
 * that frees the input once a distinct output exists, so after passing true the caller must not
 * use the input again. Scaling and cropping draw through a Canvas into new ARGB_8888 bitmaps,
 * while rotation uses Matrix-based createBitmap. Decoding chains getImageSize, decodeSampled,
 * getExifOrientation and decodeWithOrientation, and decodeBitmap then fits file images within
 * 1024x1024 through scaleToFit.
 */
package app.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;

import com.SelneTix.tools.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BitmapUtils {

    /**
     * Uses one factor for both axes, so the aspect ratio is kept. higher takes the larger axis
     * ratio, so the result covers width x height and overflows one side; otherwise the smaller
     * ratio is used, so it fits inside. Example: 200x100 toward 100x100 gives ratios 0.5 and 1.0,
     * so higher yields 200x100 and lower yields 100x50. scale is called with recycling off, and
     * the source is freed here instead.
     */
    public static Bitmap scaleToSize(Bitmap src, int width, int height, boolean higher, boolean dither, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        float rate_h = height * 1.0f / h;
        float rate_w = width * 1.0f / w;
        float rate = higher ? Math.max(rate_w, rate_h) : Math.min(rate_w, rate_h);
        Bitmap result = scale(src, rate, rate, dither, false);
        if (recycleSrc && result != src) {
            recycle(src);
        }
        return result;
    }

    /**
     * Stretches to exactly width x height with separate x and y factors, so the aspect ratio can
     * change; scale truncates the float sizes back to ints.
     */
    public static Bitmap scaleTo(Bitmap src, float width, float height, boolean dither, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        return scale(src, width * 1.0f / w, height * 1.0f / h, dither, recycleSrc);
    }

    /**
     * Gets the target size by truncating source size times each factor (a width of 101 at 0.5
     * becomes 50) and draws the whole source stretched into a new ARGB_8888 bitmap. A size that
     * truncates to zero makes createBitmap throw IllegalArgumentException. Unlike its callers, it
     * returns null rather than the input when src is null or recycled.
     */
    public static Bitmap scale(Bitmap src, float sx, float sy, boolean dither, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = (int) (src.getWidth() * sx);
        int h = (int) (src.getHeight() * sy);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = null;
        // With dither, a paint with anti-aliasing and bitmap filtering smooths the resampled
        // pixels; otherwise a null paint is passed to drawBitmap.
        if (dither) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(dither);
        }
        Rect srcTarget = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect resultTarget = new Rect(0, 0, w, h);
        canvas.drawBitmap(src, srcTarget, resultTarget, paint);
        if (recycleSrc && result != src) {
            recycle(src);
        }
        return result;
    }

    /**
     * Rotates by angle degrees through a matrix; createBitmap places the rotated bounds at the
     * origin, so a 100x50 bitmap rotated by 90 becomes 50x100. dither is passed as the filter
     * flag. createBitmap may return src itself, for example at angle 0 on an immutable bitmap, and
     * the result != src check keeps that shared object from being recycled.
     */
    public static Bitmap rotate(Bitmap src, int angle, boolean dither, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        Matrix mat = new Matrix();
        mat.postRotate(angle);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mat, dither);
        if (recycleSrc && result != src) {
            recycle(src);
        }
        return result;
    }

    /**
     * The guard makes repeated calls on the same bitmap, or a call with null, do nothing, which
     * the recycle paths above rely on.
     */
    public static void recycle(Bitmap src) {
        if (src != null && !src.isRecycled()) {
            src.recycle();
        }
    }

    /**
     * Returns compress's result; PNG is lossless, so the quality value 90 has no effect. Any
     * failure, such as a missing directory or a null bmp, is printed and reported as false, and
     * the stream is closed in finally in every case.
     */
    public static boolean saveAsPng(String path, Bitmap bmp) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Draws the bitmaps in list order at the top-left of a new width x height canvas, so later
     * entries cover earlier ones and anything outside the canvas is clipped. With recycle true
     * every input is freed afterwards; result is newly created, so it is never one of them.
     */
    public static Bitmap merge(List<Bitmap> bmps, int width, int height, boolean recycle) {
        if (bmps == null || bmps.isEmpty()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        for (int i = 0; i < bmps.size(); i++) {
            c.drawBitmap(bmps.get(i), 0, 0, null);
        }
        if (recycle) {
            for (Bitmap temp : bmps) {
                if (result != temp) {
                    recycle(temp);
                }
            }
        }
        return result;
    }

    /**
     * The first bitmap's size becomes the canvas, so larger later layers are clipped to it.
     */
    public static Bitmap mergeToFirstSize(List<Bitmap> bmps, boolean recycle) {
        if (bmps == null || bmps.isEmpty()) {
            return null;
        }
        return merge(bmps, bmps.get(0).getWidth(), bmps.get(0).getHeight(), recycle);
    }

    /**
     * Scales uniformly by the larger ratio so the image covers width x height, then copies the
     * centered window into a new bitmap. Example: 400x200 cropped to 100x100 scales by max(0.25,
     * 0.5) = 0.5 to 200x100, then takes left 50, top 0, right 150, bottom 100.
     */
    public static Bitmap centerCrop(Bitmap src, int width, int height, boolean dither, boolean recycleSrc) {
        if (src == null || src.isRecycled()) {
            return src;
        }
        float rate = Math.max(width * 1.0f / src.getWidth(), height * 1.0f / src.getHeight());
        // With recycleSrc true, scale has already freed src, so the guarded recycle calls below
        // then do nothing.
        Bitmap tmpBmp = scale(src, rate, rate, dither, recycleSrc);
        if (recycleSrc && tmpBmp != src) {
            recycle(src);
        }
        // Truncation in scale can leave tmpBmp one pixel short of the target; then (-1)/2 is 0 in
        // Java, left stays 0, and the clamps pull right or bottom back to the bitmap edge.
        int left = (tmpBmp.getWidth() - width) / 2;
        int top = (tmpBmp.getHeight() - height) / 2;
        int right = left + width;
        int bottom = top + height;
        if (right > tmpBmp.getWidth()) {
            right = tmpBmp.getWidth() - left;
        }
        if (bottom > tmpBmp.getHeight()) {
            bottom = tmpBmp.getHeight() - top;
        }

        Rect srcTarget = new Rect(left, top, right, bottom);
        Rect resultTarget = new Rect(0, 0, width, height);
        // The window is drawn stretched into the full width x height output, so a clamped window
        // is slightly enlarged to fill it.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = null;
        if (dither) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(dither);
        }
        canvas.drawBitmap(tmpBmp, srcTarget, resultTarget, paint);
        // The intermediate from scale is never returned, so it is always freed here.
        if (tmpBmp != result && tmpBmp != src) {
            recycle(tmpBmp);
        }
        if (recycleSrc && result != src) {
            recycle(src);
        }
        return result;
    }

    /**
     * Fits inside width x height while keeping the aspect ratio, using a matrix scale; 2048x1536
     * into 1024x1024 uses min(0.5, 0.667) = 0.5 and gives 1024x768. There is no recycle flag: src
     * is always recycled whenever a different bitmap comes back, so callers must treat src as
     * consumed.
     */
    public static Bitmap scaleToFit(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        float rate_w = width * 1.0f / w;
        float rate_h = height * 1.0f / h;
        float rate = Math.min(rate_w, rate_h);
        Matrix matrix = new Matrix();
        matrix.preScale(rate, rate);
        Bitmap newBit = Bitmap.createBitmap(src, 0, 0, w, h, matrix, false);
        if (!src.isRecycled() && newBit != src) {
            src.recycle();
        }
        return newBit;
    }

    /**
     * Copies by drawing src onto a new blank bitmap of the same size through composeOnNew.
     */
    public static Bitmap copy(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        return composeOnNew(src, 0, 0, src.getWidth(), src.getHeight());
    }

    /**
     * Draws back at left, top onto a new blank width x height bitmap. Passing true to drawBitmap
     * paints straight into that new bitmap, so back itself is neither changed nor recycled.
     * Negative offsets cut off the top-left; left -10 drops the first 10 columns.
     */
    public static Bitmap composeOnNew(Bitmap back, int left, int top, int width, int height) {
        if (back == null || back.isRecycled()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return drawBitmap(result, back, left, top, true);
    }

    /**
     * Draws front over back at left, top. With recycleBack true it paints directly into back and
     * returns that same object, which needs back to be mutable. With false it first copies back
     * into a new bitmap, so back stays unchanged. If either bitmap is null or recycled, back is
     * returned untouched.
     */
    public static Bitmap drawBitmap(Bitmap back, Bitmap front, int left, int top, boolean recycleBack) {
        if (back == null || back.isRecycled() || front == null || front.isRecycled()) {
            return back;
        }
        Canvas canvas = null;
        Bitmap result = back;
        if (recycleBack) {
            canvas = new Canvas(back);
        } else {
            result = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.drawBitmap(back, 0, 0, null);
        }
        canvas.drawBitmap(front, left, top, null);
        if (recycleBack && result != back) {
            recycle(back);
        }
        return result;
    }

    /**
     * Clamps the rectangle to the source instead of failing. A negative left or top is raised to 0
     * without shrinking the size, and width or height is cut to what remains; on a 100x80 source,
     * left 90 with width 30 gives width 10. A start at or past the right or bottom edge, or a
     * non-positive size, returns null.
     */
    public static Bitmap crop(Bitmap src, int left, int top, int width, int height) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        if (top >= h || left >= w || width <= 0 || height <= 0) {
            return null;
        }
        if (top < 0) {
            top = 0;
        }
        if (left < 0) {
            left = 0;
        }
        if (left + width > w) {
            width = w - left;
        }
        if (top + height > h) {
            height = h - top;
        }
        return Bitmap.createBitmap(src, left, top, width, height);
    }

    /**
     * Reads only the header through inJustDecodeBounds, so no pixel memory is allocated. The array
     * holds height first, then width. On a decode error both values are -1.
     */
    public static int[] getImageSize(String file) {
        int[] result = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        result[0] = options.outHeight;
        result[1] = options.outWidth;
        return result;
    }

    /**
     * Takes the sample size as the larger of height/reqSize and width/reqSize in integer division:
     * a 4000 wide by 3000 high image with reqSize 1024 gives max(2, 3) = 3. Below 2 the file is
     * decoded at full size. BitmapFactory rounds the sample down to a power of two, so sides can
     * stay above reqSize. reqSize must be positive because it is an integer divisor.
     */
    public static Bitmap decodeSampled(String path, int reqSize) {
        int[] sizes = getImageSize(path);
        int rate = Math.max(sizes[0] / reqSize, sizes[1] / reqSize);
        if (rate < 2) {
            return BitmapFactory.decodeFile(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = rate;
            return BitmapFactory.decodeFile(path, options);
        }
    }

    /**
     * Decodes a downsampled copy aimed at 1024 pixels, then applies the file's EXIF orientation so
     * the image shows upright. Normal or undefined orientation returns the decoded bitmap as it
     * is, and a value the switch does not list leaves the matrix as identity. The decoded bitmap
     * is recycled once a new, different one exists.
     */
    public static Bitmap decodeWithOrientation(String file) {
        Bitmap thumbBitmap = decodeSampled(file, 1024);
        int orientation = getExifOrientation(file);
        if (orientation == ExifInterface.ORIENTATION_NORMAL || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            return thumbBitmap;
        }
        ////////////////////////////////////////////////// bitmap rotate start
        Matrix matrix = new Matrix();
        int width = thumbBitmap.getWidth();
        int height = thumbBitmap.getHeight();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            // A 180 rotation followed by a horizontal mirror inverts only the y axis, which is a
            // vertical flip.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            // A 90 rotation maps (x, y) to (-y, x), and the mirror then gives (y, x), a swap of
            // axes; the -90 variant below ends at (-y, -x).
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        }
        //Call rotation
        Bitmap newBit = Bitmap.createBitmap(thumbBitmap, 0, 0, width, height, matrix, false);
        if (!thumbBitmap.isRecycled() && newBit != thumbBitmap) {
            thumbBitmap.recycle();
        }
        return newBit;
        ////////////////////////////////////////////////// bitmap rotate end
    }

    /**
     * Picks a source by flag and by whether the path exists. Assets are decoded at full size. An
     * existing file path goes through sampled, orientation-corrected decoding and is then fitted
     * within 1024x1024. Any other path is appended to the external images content URI and opened
     * through the content resolver. Failures are printed and leave null; an empty path returns
     * null at once.
     */
    public static Bitmap decodeBitmap(Context context, String path, boolean fromAssets) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap result = null;
        if (fromAssets) {
            try {
                InputStream is = context.getAssets().open(path);
                result = is != null ? BitmapFactory.decodeStream(is) : null;
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (FileUtils.fileExists(path)) {
                result = decodeWithOrientation(path);
                // Power-of-two sampling can leave sides above 1024, so both are capped here;
                // scaleToFit recycles the previous bitmap.
                if (result != null && (result.getWidth() > 1024 || result.getHeight() > 1024)) {
                    result = scaleToFit(result, 1024, 1024);
                }
            } else {
                try {
                    InputStream stream = context.getContentResolver().openInputStream(FileUtils.getMediaUri(path));
                    result = stream != null ? BitmapFactory.decodeStream(stream) : null;
                    if (stream != null) {
                        stream.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw EXIF orientation tag, which defaults to ORIENTATION_NORMAL when the tag is
     * missing or the file can't be read, so a failure means no rotation. The logged number is this
     * tag constant itself.
     */
    public static int getExifOrientation(String src) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(src);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logInfo("jdoe", "getImageOrientationByExif: degree=" + orientation);
        return orientation;
    }

    /**
     * Renders the view's current drawing into a new width x height bitmap, using the view's
     * existing layout; anything beyond that size is clipped.
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        view.draw(c);
        return bitmap;
    }

    /**
     * Blurs a copy of src with RenderScript's ScriptIntrinsicBlur. createBitmap with no matrix can
     * return src itself, so that case is replaced by a mutable copy, which keeps the caller's
     * bitmap unchanged. The same allocation serves as input and output, and copyTo writes the
     * blurred pixels back. ScriptIntrinsicBlur accepts a radius in (0, 25], and scaleFirst is
     * passed as the filter flag.
     */
    public static Bitmap blur(Context context, Bitmap src, float radius, boolean scaleFirst, boolean recycleSrc) {
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), null, scaleFirst);
        if (result == src) {
            result = src.copy(src.getConfig(), true);
        }
        RenderScript renderscript = RenderScript.create(context);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
        Allocation input = Allocation.createFromBitmap(renderscript, result);
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(input);
        input.copyTo(result);
        if (recycleSrc && src != result) {
            recycle(src);
        }
        input.destroy();
        script.destroy();
        renderscript.destroy();
        return result;
    }
}
