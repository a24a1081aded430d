/*
 * Draws an animated stroke that runs along a body outline and hands the result to a GL layer.
 * renderBorderPart scales the outline from 256x256 segmentation space to width x height, smooths
 * it into a closed curve, cuts out a moving piece whose position follows the timestamp, and
 * strokes it with a border image. renderSegment does this once, or for separate top and bottom
 * parts that are then merged. init has to run before render; render queues the drawing on the
 * layer, renders through a SegmentRenderer and then releases it, so each render call creates a
 * fresh renderer.
 */
package app.effect.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;

import com.jalsario.melrivan.data.AIRes;

import boundary.BoundaryPath;

import filter.BaseFilter;
import filter.HueFilter;
import filter.BlurFilter;

import app.gl.GlUtils;

import gl.render.GlContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import renderer.SegmentRenderer;

import app.assets.BitmapUtils;
import app.assets.FileUtils;

public class SegmentBorderRenderer {

    SegmentRenderer glFilter;
    int width, height, rotation;
    GlContextHolder config;

    /**
     * Maps intensity to a width multiplier in two linear pieces: 1 gives 0.5, 50 gives 1.0 and 100
     * gives 2.0. For example, 25 gives 0.5 + 24/49 * 0.5 ≈ 0.745 and 75 gives 1.5.
     */
    private float toBorderScale(float intensity) {
        float scale;
        if (intensity <= 50) {
            scale = 0.5f  + (intensity - 1) / 49.f * 0.5f;
        } else {
            scale = 1 + (intensity - 50) / 50.f;
        }
        return scale;
    }

    /**
     * Creates the renderer only when it is absent, since releaseFilter clears it after every
     * render.
     */
    private void ensureFilter(Context context) {
        if (glFilter == null) {
            glFilter = new SegmentRenderer(context);
            glFilter.setGlContext(config);
        }
    }

    /**
     * Runs as a layer draw task: renders the bitmap, uploads it as the layer's output texture and
     * passes that texture with the canvas size to the renderer.
     */
    private void renderBorderLayer(Context context, BoundaryPath boundaryPath, AIRes.SEGData data, String borderPath, String morePath, long timestamp, float intensity, float hue,
                                   float speed, boolean canceled) {
        Bitmap bitmap = renderSegment(context, boundaryPath, data, borderPath, morePath, timestamp, intensity, hue, speed, canceled);
        layer.outputTexture = GlUtils.loadBitmapTexture(bitmap, -1, true, config);
        glFilter.updateTexture(width, height, layer.outputTexture);
    }

    SegmentLayer layer;
    HueFilter transformFilter;
    BlurFilter effectFilter;

    /**
     * When data has a top or bottom part, each part is drawn on its own, the top with borderPath
     * and the bottom with morePath, and the results are merged in the order bottom then top.
     * Otherwise data itself is drawn as one part with borderPath.
     */
    public Bitmap renderSegment(Context context, BoundaryPath boundaryPath, AIRes.SEGData data, String borderPath, String morePath, long timestamp, float intensity, float hue,
                                float speed, boolean canceled) {
        Bitmap bitmap = null;
        AIRes.SEGPartData topPart = data.top;
        AIRes.SEGPartData bottomPart = data.bottom;
        if (topPart != null || bottomPart != null) {
            Bitmap topBitmap = null, bottomBitmap = null;
            if (topPart != null) {
                topBitmap = renderBorderPart(context, boundaryPath, topPart, borderPath, timestamp, intensity, hue, speed, canceled);
            }
            if (bottomPart != null) {
                bottomBitmap = renderBorderPart(context, boundaryPath, bottomPart, morePath, timestamp, intensity, hue, speed, canceled);
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                bitmaps.add(bottomBitmap);
            }
            if (topBitmap != null && !topBitmap.isRecycled()) {
                bitmaps.add(topBitmap);
            }
            bitmap = BitmapUtils.mergeToFirstSize(bitmaps, true);
        } else {
            // data is passed where a SEGPartData is expected, so SEGData carries the same border
            // settings.
            bitmap = renderBorderPart(context, boundaryPath, data, borderPath, timestamp, intensity, hue, speed, canceled);
        }
        return bitmap;
    }

    public Bitmap renderBorderPart(Context context, BoundaryPath boundaryPath, AIRes.SEGPartData data, String borderPath, long timestamp, float intensity, float hue, float speed, boolean canceled) {
        int canvasWidth = width;
        int canvasHeight = height;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f * canvasWidth / 256,
                1.0f * canvasHeight / 256);
        // Generate outline path
        List<Point> outPath = new ArrayList<>(boundaryPath.getPoints());
        if (canceled) {
            Collections.reverse(outPath);
        }
        Path path = new Path();
        Point start = mapPoint(matrix, outPath.get(outPath.size() - 1));
        path.moveTo(start.x, start.y);
        // Only every fourth point is used: for 10 points the loop visits indices 0, 4 and 8 and
        // stops at i = 3. Each quadTo uses the previous point as its control and ends halfway to
        // the next one, which rounds the corners.
        int step = 4;
        for (int i = 0; i < outPath.size(); i++) {
            int x = i * step;
            if (x >= outPath.size()) {
                break;
            }
            Point point = mapPoint(matrix, outPath.get(x));
            path.quadTo(start.x, start.y, (point.x + start.x) / 2f, (point.y + start.y) / 2f);
            start = point;
        }
        path.close();

        // Adjust scale & offset
        Matrix borderMatrix = new Matrix();
        // borderScale scales about the origin, not the outline's center, and the offsets are
        // per-mille of the larger canvas side: an offset of 50 on a 720x1280 canvas moves the path
        // 64 pixels.
        borderMatrix.postScale(data.borderScale, data.borderScale);
        int maxSize = Math.max(canvasWidth, canvasHeight);
        float x = data.borderOffsetX / 1000.f * maxSize;
        float y = data.borderOffsetY / 1000.f * maxSize;
        borderMatrix.postTranslate(x, y);
        path.transform(borderMatrix);

        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        // progress is the fraction of one run elapsed: the timestamp divided by 1,000,000, modulo
        // the run length, divided by it. borderDuration * speed must be nonzero because it is the
        // divisor.
        float runDuration = data.borderDuration * speed;
        float time = timestamp / 1000000.0f;
        float progress = (time % runDuration) / runDuration;
        // borderLength is a fraction of the outline. For progress 0.8 and length 0.3, end is 1.1,
        // so the piece is taken from 0.8 to 1.0 of the length plus 0 to 0.1, wrapping past the
        // path's start.
        float end = progress + data.borderLength;
        // Width in pixels: for borderWidth 10, intensity 50 and a larger side of 1280, the result
        // is 10 * 1.0 / 1000 * 1280 = 12.8.
        float borderWidth = data.borderWidth * toBorderScale(intensity);
        borderWidth = borderWidth / 1000 * maxSize;
        Path dstPath = new Path();
        if (end > 1) {
            measure.getSegment(length * progress, length, dstPath, true);
            measure.getSegment(0, length * (end - 1), dstPath, true);
        } else {
            measure.getSegment(length * progress, end * length, dstPath, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setFilterBitmap(true);
        // A missing or failed border image falls back to a plain red stroke. Otherwise the image
        // is mapped at its own pixel coordinates from the canvas origin, and its edge pixels are
        // repeated beyond it (CLAMP).
        Bitmap borderBitmap = BitmapUtils.decodeBitmap(context, borderPath, !FileUtils.fileExists(borderPath));
        if (borderBitmap == null || borderBitmap.isRecycled()) {
            paint.setColor(Color.RED);
        } else {
            paint.setShader(new BitmapShader(borderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        if (data.borderBlur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(data.borderBlur, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.save();
        paint.setStrokeWidth(borderWidth);
        canvas.drawPath(dstPath, paint);
        canvas.restore();
        BitmapUtils.recycle(borderBitmap);
        // The canvas uses width and height as given, so for 90 and 270 degrees the finished bitmap
        // is rotated to match.
        if (rotation == 270 || rotation == 90) {
            bitmap = BitmapUtils.rotate(bitmap, rotation, true, true);
        }
        return bitmap;
    }

    /**
     * Requires init. Sets the hue (zero unless data.supportHue) and the blur from data, queues
     * renderBorderLayer on the layer, renders, and then releases the renderer; the returned id is
     * read after all of that.
     */
    public int render(Context context, BoundaryPath boundaryPath, AIRes.SEGData data, String borderPath, String morePath, long timestamp, float intensity, float hue,
                      float speed, boolean canceled) {
        transformFilter.setHue(data.supportHue ? hue : 0);
        effectFilter.setBlur(data.borderBlur / 100);
        ensureFilter(context);
        glFilter.setFilter(layer, false);
        layer.runOnDraw(() -> renderBorderLayer(context, boundaryPath, data, borderPath, morePath, timestamp, intensity, hue, speed, canceled));
        glFilter.render(rotation, width, height, layer.outputTexture, null);
        releaseFilter();
        return layer.outputTexture;
    }

    /**
     * Truncates the mapped coordinates to whole pixels.
     */
    private Point mapPoint(Matrix matrix, Point samplePoint) {
        float[] f = new float[2];
        matrix.mapPoints(f, new float[] {samplePoint.x, samplePoint.y});
        return new Point((int) f[0], (int) f[1]);
    }

    /**
     * Stores the canvas size and rotation used by every later render, and builds the layer with
     * the hue filter followed by a plain BaseFilter.
     */
    public void init(Context context, GlContextHolder config, int rotation, int width, int height) {
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.config = config;
        ensureFilter(context);
        transformFilter = new HueFilter();
        effectFilter = new BlurFilter();
        layer = new SegmentLayer();
        layer.addFilter(transformFilter);
        layer.addFilter(new BaseFilter());
    }

    /**
     * Frees the layer's frame and the renderer if one is still held.
     */
    public void release() {
        GlUtils.releaseFrame(layer);
        releaseFilter();
    }

    private void releaseFilter() {
        if (glFilter != null) {
            glFilter.release();
            glFilter = null;
        }
    }
}
