/*
 * Applies single image adjustments to Android bitmaps. Each method takes a source bitmap and a
 * slider-style value and returns the resulting bitmap, or null when the source is null. Most
 * adjustments draw the source through a ColorMatrix color filter onto a fresh ARGB_8888 canvas.
 * Crop and rotate draw through a geometric Matrix, and flip lets Bitmap.createBitmap apply its
 * matrix. Noise reduction and sharpening run RenderScript intrinsics and so need a Context. The
 * methods share no state; the shared instance only gives callers one object to call them on.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve3x3;

import arcsoft.pssg.aplmakeupprocess.background.utils.APLBGImageRenderHelper;

/**
 * ImageEffect处理类
 */

public class APLImageEffectProcessor {

    private static APLImageEffectProcessor sInstance;

    APLImageEffectProcessor() {

    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static APLImageEffectProcessor sharedInstance() {
        if (sInstance == null) {
            sInstance = new APLImageEffectProcessor();
        }
        return sInstance;
    }

    public Bitmap processContrastEffect(Bitmap dstImg, int contrast) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            // The slider value maps to a gain around 1: contrast 100 gives 1.2 and -100 gives 0.8.
            // The offset keeps mid-gray 128 fixed, so for gain 1.2 it is -25.6, and 1.2 × 128 -
            // 25.6 is still 128.
            float contrastValue = (float) contrast / 500.0f + 1.0f;

            float translateValue = (1.0f - contrastValue) * 128.0f;//平移

            float[] matrix = new float[]{
                    contrastValue, 0, 0, 0, translateValue,
                    0, contrastValue, 0, 0, translateValue,
                    0, 0, contrastValue, 0, translateValue,
                    0, 0, 0, 1, 0};

            ColorMatrix colorMatrix = new ColorMatrix(matrix);

            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(dstImg, 0, 0, paint);
            canvas.save();
            canvas.restore();
        }

        return processedImage;
    }

    public Bitmap processCropEffect(Bitmap dstImg, Rect dstBmpRect) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            Matrix matrix = new Matrix();
            // Shifting by the rectangle's top-left corner moves that corner to the origin, so the
            // output, sized to the rectangle, holds just that region; dstBmpRect must not be null,
            // because only the bitmap is checked.
            matrix.postTranslate(-dstBmpRect.left, -dstBmpRect.top);
            processedImage = Bitmap.createBitmap(dstBmpRect.width(), dstBmpRect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(dstImg, matrix, paint);
            canvas.save();
            canvas.restore();
        }
        return processedImage;
    }

    public Bitmap processExposureEffect(Bitmap dstImg, int exposure) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            ColorMatrix matrix = new ColorMatrix();
            // Darkening is damped by half: exposure 100 gives scale 1.5, while -100 gives -0.5,
            // halved to -0.25, for a scale of 0.75; alpha keeps scale 1.
            float scale = (float) exposure / 200;
            scale = exposure < 0 ? scale / 2.0f : scale;
            scale += 1;
            matrix.setScale(scale, scale, scale, 1);

            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(dstImg, 0, 0, paint);
            canvas.save();
            canvas.restore();
        }

        return processedImage;
    }

    public Bitmap processFadeEffect(Bitmap dstImg, int fade) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            // 0xFF888888, gray overlay
            Bitmap renderImage = APLBGImageRenderHelper.getColorRenderImage(-7829368, new Point(dstImg.getWidth(), dstImg.getHeight()));
            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            // The source is drawn unchanged first, and the gray layer is then drawn over it at
            // partial alpha.
            canvas.drawBitmap(dstImg, 0, 0, null);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Alpha is 40 percent of fade on the 0 to 255 alpha scale, so fade 100 gives alpha 40.
            int mix = (int) ((fade) * 0.4);
            paint.setAlpha(mix);
            canvas.drawBitmap(renderImage, 0, 0, paint);
            canvas.save();
            canvas.restore();

            // The overlay is only needed for this one draw, so its pixel memory is released
            // straight away.
            renderImage.recycle();
        }

        return processedImage;
    }

    public Bitmap processFlipEffect(Bitmap dstImg, int flipType) {

        Bitmap processedImage = null;
        if (dstImg != null) {

            // An odd flip type mirrors horizontally with x scale -1. An even type leaves the
            // matrix as identity, and for an immutable source createBitmap may then return the
            // source itself rather than a copy.
            float flipH = (flipType % 2 != 0) ? -1.0f : 1.0f;
            Matrix matrix = new Matrix();
            matrix.postScale(flipH, 1.0f);

            processedImage = Bitmap.createBitmap(dstImg, 0, 0, dstImg.getWidth(), dstImg.getHeight(), matrix, false);
        }

        return processedImage;
    }

    public Bitmap processNoiseReductionEffect(Bitmap dstImg, Context dstContext, int noiseRedValue) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            // 加上 RenderScript 的模糊效果
            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);

            RenderScript renderScript = RenderScript.create(dstContext);
            final Allocation input = Allocation.createFromBitmap(renderScript, dstImg);
            final Allocation output = Allocation.createFromBitmap(renderScript, processedImage);
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            // The blur radius is the value times 0.015, so 100 gives 1.5; the blur intrinsic
            // accepts only radii above 0 and up to 25, so the value must lie between 1 and 1666.
            script.setRadius(noiseRedValue * 0.015f);
            script.setInput(input);
            script.forEach(output);
            // The result is copied out of the allocation into the bitmap, and then every
            // RenderScript object is destroyed, because each call creates its own context.
            output.copyTo(processedImage);
            input.destroy();
            output.destroy();
            script.destroy();
            renderScript.destroy();
        }

        return processedImage;

    }

    public Bitmap processRotateEffect(Bitmap dstImg, float rotateValue) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            RectF dstRectF = new RectF(0, 0, dstImg.getWidth(), dstImg.getHeight());
            Matrix matrix = new Matrix();

            // Moving the center to the origin first makes the rotation turn about the image
            // center.
            matrix.postTranslate(-dstRectF.centerX(), -dstRectF.centerY());
            matrix.postRotate(rotateValue);
            // mapRect replaces the rectangle with the bounding box of the rotated image, centered
            // on the origin; for example, 100 by 50 turned 90 degrees gives a 50 by 100 box.
            // Shifting by half that box moves its corner to the origin, so the whole rotated image
            // fits inside the output.
            matrix.mapRect(dstRectF);
            matrix.postTranslate(dstRectF.width() / 2, dstRectF.height() / 2);

            // The casts truncate, so a box with fractional size can lose up to one pixel at its
            // edge.
            processedImage = Bitmap.createBitmap((int) dstRectF.width(), (int) dstRectF.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(dstImg, matrix, paint);
            canvas.save();
            canvas.restore();
        }

        return processedImage;
    }

    public Bitmap processSaturationEffect(Bitmap dstImg, int saturation) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 gives factor 1, which leaves the image unchanged; -100 gives 0, which
            // is full grayscale; 100 doubles the saturation.
            matrix.setSaturation(((float) saturation / 100.0f) + 1.0f);
            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(dstImg, 0, 0, paint);
            canvas.save();
            canvas.restore();
        }

        return processedImage;
    }

    public Bitmap processSharpenEffect(Bitmap dstImg, Context dstContext, int sharpenValue) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            float value = (float) sharpenValue / 100.f;
            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript renderScript = RenderScript.create(dstContext);
            final Allocation input = Allocation.createFromBitmap(renderScript, dstImg);
            final Allocation output = Allocation.createFromBitmap(renderScript, processedImage);
            final ScriptIntrinsicConvolve3x3 sharpenScript = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
            // A Laplacian sharpen kernel whose weights sum to 1, so flat areas keep their color;
            // sharpen 50 gives value 0.5, a center weight of 3 and -0.5 for each of the four
            // neighbours.
            float[] sharpenFloatArr = new float[]{
                    0, -value, 0, -value, 1 + 4 * value, -value, 0, -value, 0
            };

            sharpenScript.setCoefficients(sharpenFloatArr);
            sharpenScript.setInput(input);
            sharpenScript.forEach(output);
            output.copyTo(processedImage);
            input.destroy();
            output.destroy();
            sharpenScript.destroy();
            renderScript.destroy();

        }


        return processedImage;
    }

    public Bitmap processTemperatureEffect(Bitmap dstImg, int temperature) {
        Bitmap processedImage = null;

        if (dstImg != null) {
            // Warm and cool settings are offset differently. Temperature 10 gives scale 2, which
            // adds 3 to red, 2 to green and nothing to blue. Temperature -10 gives scale -5, which
            // adds 5 to green, 5 to blue and nothing to red.
            float scale = temperature * (temperature > 0 ? 0.2f : 0.5f);
            float scale_2 = temperature > 0 ? 0.0f : -scale;
            float channelR = temperature > 0 ? 1.5f * scale : 0.0f;
            float b = Math.abs(scale);

            float[] matrix = new float[]{
                    1, 0, 0, 0, channelR,
                    0, 1, 0, 0, b,
                    0, 0, 1, 0, scale_2,
                    0, 0, 0, 1, 0};

            ColorMatrix colorMatrix = new ColorMatrix(matrix);

            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(dstImg, 0, 0, paint);
            canvas.save();
            canvas.restore();
        }

        return processedImage;
    }

    public Bitmap processTintEffect(Bitmap dstImg, int tintValue) {

        Bitmap processedImage = null;
        if (dstImg != null) {
            ColorMatrix matrix = new ColorMatrix();
            ColorMatrix axisRotation = new ColorMatrix();
            // Tint 100 gives 10 degrees, applied as a rotation about each color axis in turn: red,
            // then green, then blue.
            float degree = (float) tintValue / 10.0f;  //度
            // setRotate replaces the whole matrix, so each axis's rotation is concatenated on.
            matrix.setRotate(0, degree);
            axisRotation.setRotate(1, degree);
            matrix.postConcat(axisRotation);
            axisRotation.setRotate(2, degree);
            matrix.postConcat(axisRotation);

            processedImage = Bitmap.createBitmap(dstImg.getWidth(), dstImg.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(processedImage);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            canvas.drawBitmap(dstImg, 0, 0, paint);
            canvas.save();
            canvas.restore();

        }

        return processedImage;
    }
}
