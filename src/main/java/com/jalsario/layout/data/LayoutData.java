/*
 * Layout description data: frame style, a sample bounding box, point layers with mirror flags and
 * scale, separator lines, hollow polygons and rectangles. Every class is marked @Keep so that
 * shrinking tools leave it and its fields in place. The copy methods build new instances, pass
 * nested lists through LayoutConverter helpers and leave absent lists null. convertFrameColor
 * normalises the stored color string.
 */
package com.jalsario.layout.data;

import app.layout.frame.LayoutConverter;

import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.jalsario.aplbase.data.EffectData;

import java.util.List;

import ui.geometry.AnchoredRect;

@Keep
public class LayoutData extends EffectData {
    public int type;
    public String frameColor;
    public float frameWidth;
    public float frameRadius;
    public String layoutKey;
    public SampleRect sampleRect;
    public List<Layer> layers;
    public List<List<LayoutPoint>> sepLines;
    public List<List<LayoutPoint>> hollowPolygons;
    public List<LayoutRectF> rects;

    @Keep
    public static class SampleRect { // 样本的矩形包围框
        public float x;
        public float y;
        public float w;
        public float h;

        /**
         * source must be non-null; copy(String, float, float) checks for null before calling.
         */
        public SampleRect(SampleRect source) {
            this.x = source.x;
            this.y = source.y;
            this.w = source.w;
            this.h = source.h;
        }

        public float width() {
            return w;
        }

        public float height() {
            return h;
        }

        public AnchoredRect sampleRect() {
            return new AnchoredRect(x, y, w, h);
        }
    }

    @Keep
    static public class LayoutRectF {
        public AnchoredRect cgRect;
        public float x, y, width, height;
        public boolean hasFrame;

        public LayoutRectF(AnchoredRect cgRect, boolean hasFrame) {
            this.cgRect = cgRect;
            this.hasFrame = hasFrame;
        }

        /**
         * The new rect shares the same cgRect object; only the four floats and the flag are
         * duplicated.
         */
        public LayoutRectF copy() {
            LayoutRectF value = new LayoutRectF(cgRect, hasFrame);
            value.x = x;
            value.y = y;
            value.width = width;
            value.height = height;
            return value;
        }
    }

    @Keep
    static public class LayoutPoint extends PointF {
        /**
         * Sets the public x and y fields inherited from PointF directly.
         */
        public LayoutPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public LayoutPoint(LayoutPoint pt) {
            this.x = pt.x;
            this.y = pt.y;
        }
    }

    @Keep
    public static class Layer {
        public List<LayoutPoint> points;
        public boolean hMirror; // 水平翻转
        public boolean vMirror; // 垂直翻转
        public float scale;

        /**
         * Null points stay null in the copy; the flags and scale are copied as plain values.
         */
        public Layer copy() {
            Layer layer = new Layer();
            if (points != null) {
                layer.points = LayoutConverter.copyPoints(points);
            }
            layer.hMirror = hMirror;
            layer.vMirror = vMirror;
            layer.scale = scale;
            return layer;
        }
    }

    /**
     * Turns a "0x" prefix into "#", e.g. "0xFF3366" gives "#FF3366". Strings without it come back
     * unchanged, and null or empty gives "". replace acts on every "0x" in the string, not just
     * the prefix.
     */
    public String convertFrameColor() {
        if (!TextUtils.isEmpty(frameColor)) {
            if (frameColor.startsWith("0x")) {
                return frameColor.replace("0x", "#");
            } else {
                return frameColor;
            }
        }
        return "";
    }

    public LayoutData copy() {
        return copy(frameColor, frameWidth, frameRadius);
    }

    /**
     * Copies this layout but takes frame color, width and radius from the arguments, and copy()
     * passes the current ones. Each list that is null here stays null in the copy.
     */
    public LayoutData copy(String frameColor, float frameWidth, float frameRadius) {
        LayoutData value = new LayoutData();
        value.layoutKey = layoutKey;
        value.type = type;
        value.frameColor = frameColor;
        value.frameWidth = frameWidth;
        value.frameRadius = frameRadius;
        if (sampleRect != null) {
            value.sampleRect = new SampleRect(sampleRect);
        }
        if (layers != null) {
            value.layers = LayoutConverter.copyLayers(layers);
        }
        if (hollowPolygons != null) {
            value.hollowPolygons = LayoutConverter.copyPointLists(hollowPolygons);
        }
        if (sepLines != null) {
            value.sepLines = LayoutConverter.copyPointLists(sepLines);
        }
        if (rects != null) {
            value.rects = LayoutConverter.copyRects(rects);
        }
        return value;
    }
}
