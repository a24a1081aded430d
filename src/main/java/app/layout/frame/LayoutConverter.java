/*
 * Converts layout point lists into 0..1 coordinates for rendering and provides deep-copy helpers
 * for layout and mesh lists. convertLayout gathers each layer's points and the layout's sample
 * rectangle, then convertLayers chooses the mapping by layout type. Type 1 (or 0) divides by the
 * sample size, while type 2 centres the sample inside the output's aspect through convertPoint.
 * Every copy helper returns a new empty list for null or empty input.
 */
package app.layout.frame;

import com.jalsario.layout.data.LayoutData;
import com.jalsario.layout.data.LayoutData.Layer;
import com.jalsario.layout.data.LayoutVector;

import java.util.ArrayList;
import java.util.List;

import ui.geometry.AnchoredRect;
import ui.geometry.Pair2;

public class LayoutConverter {
    //original data
    public static List<LayoutData.LayoutPoint> copyPoints(List<LayoutData.LayoutPoint> source) {
        List<LayoutData.LayoutPoint> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        for (LayoutData.LayoutPoint point : source) {
            copy.add(new LayoutData.LayoutPoint(point.x, point.y));
        }
        return copy;
    }

    public static List<Layer> copyLayers(List<Layer> source) {
        List<Layer> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        for (Layer layer : source) {
            copy.add(layer.copy());
        }
        return copy;
    }

    public static List<List<LayoutData.LayoutPoint>> copyPointLists(List<List<LayoutData.LayoutPoint>> source) {
        List<List<LayoutData.LayoutPoint>> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        // copyPoints never returns null, so a null inner list becomes an empty list instead of
        // being dropped.
        for (List<LayoutData.LayoutPoint> points : source) {
            List<LayoutData.LayoutPoint> copied = copyPoints(points);
            if (copied != null) {
                copy.add(copied);
            }
        }
        return copy;
    }

    public static List<LayoutData.LayoutRectF> copyRects(List<LayoutData.LayoutRectF> rects) {
        List<LayoutData.LayoutRectF> copy = new ArrayList<>();
        if (rects == null || rects.isEmpty()) {
            return copy;
        }
        for (LayoutData.LayoutRectF rect : rects) {
            // Null rectangles are skipped, so the copy can be shorter than the input.
            if (rect == null) {
                continue;
            }
            copy.add(rect.copy());
        }
        return copy;
    }

    //render data
    public static List<PolygonMesh> copyMaskLayers(List<PolygonMesh> source) {
        List<PolygonMesh> copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        for (PolygonMesh polygon : source) {
            copy.add(polygon.copy());
        }
        return copy;
    }

    public static int normalizeMode(int type) {
        // Type 0 is treated as type 1.
        return type == 0 ? 1 : type;
    }

    public static List<List<LayoutVector>> convertLayout(LayoutData layout, Pair2<Float> outputSize, int sourceType) {
        // Returns null when there are no layers, which LayerMaskFilter.setLayout treats as no
        // change.
        if (layout == null || layout.layers == null || layout.layers.isEmpty()) {
            return null;
        }
        List<List<LayoutData.LayoutPoint>> layers = new ArrayList<>();
        for (Layer layer : layout.layers) {
            // The point lists are passed by reference, not copied.
            layers.add(layer.points);
        }
        AnchoredRect sampleRect = layout.sampleRect.sampleRect();
        return convertLayers(layers, outputSize, sampleRect, layout.type, sourceType);
    }

    public static List<List<LayoutVector>> convertLayers(List<List<LayoutData.LayoutPoint>> layers, Pair2<Float> outputSize,
                                                  AnchoredRect sampleRect, int type, int sourceType) {
        List<List<LayoutVector>> polygons = new ArrayList<>();
        // Mode 1 divides by the sample size only and ignores the anchor: with a 400 x 200 sample,
        // point (100, 50) becomes (0.25, 0.25).
        if (normalizeMode(type) == 1) {
            // normalized
            for (List<LayoutData.LayoutPoint> layer : layers) {
                List<LayoutVector> polygon = new ArrayList<>();
                for (LayoutData.LayoutPoint point : layer) {
                    float x = point.x / sampleRect.getWidth();
                    float y = point.y / sampleRect.getHeight();
                    polygon.add(new LayoutVector(x, y));
                }
                polygons.add(polygon);
            }
        } else if (normalizeMode(type) == 2) {
            for (List<LayoutData.LayoutPoint> layer : layers) {
                // convertPoints returns null for an empty layer, so the result can hold a null
                // entry here.
                polygons.add(convertPoints(layer, sampleRect, outputSize, sourceType, true));
            }
        }
        return polygons;
    }

    public static List<LayoutVector> convertPoints(List<LayoutData.LayoutPoint> layout, AnchoredRect sampleRect, Pair2<Float> outputSize,
                                             int sourceType, boolean expand) {
        if (layout == null || layout.isEmpty()) {
            return null;
        }
        List<LayoutVector> points = new ArrayList<>();
        for (LayoutData.LayoutPoint point : layout) {
            points.add(convertPoint(point, outputSize, sampleRect, sourceType, expand));
        }
        return points;
    }

    public static LayoutVector convertPoint(LayoutData.LayoutPoint point, Pair2<Float> outputSize, AnchoredRect sampleRect,
                                      int sourceType, boolean expand) {
        // scale fits the sample inside the output. With output 1000 x 500 and a 400 x 400 sample
        // anchored at (0, 0): scale = min(2.5, 1.25) = 1.25, width = 800, height = 400, offsetX =
        // 200 and offsetY = 0. So (0, 0) maps to (0.25, 0) and (400, 400) maps to (0.75, 1).
        float scale = Math.min(outputSize.first / sampleRect.getWidth(),
                outputSize.second / sampleRect.getHeight());
        // With expand false the frame is the sample itself, and the offsets reduce to minus the
        // anchor.
        float width = expand ? (outputSize.first / scale) : sampleRect.getWidth();
        float height = expand ? (outputSize.second / scale) : sampleRect.getHeight();
        float offsetX = ((width - sampleRect.getWidth()) / 2) - sampleRect.getAnchorX();
        float offsetY = ((height - sampleRect.getHeight()) / 2) - sampleRect.getAnchorY();
        return new LayoutVector((point.x + offsetX) / width, (point.y + offsetY) / height);
    }
}
