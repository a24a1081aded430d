/*
 * Captures one layout state for a feature key: its LayoutData, a list of PolygonMesh layers and an
 * RGBA color. copy duplicates layoutData through LayoutData.copy and the mesh list through
 * LayoutConverter. equals decides whether two states match by comparing the key, the exact color,
 * and the layout key and frame style. It then compares each mesh's flips, scale and offset, and
 * never reads the geometry lists inside LayoutData.
 */
package com.jalsario.layout.data;

import app.layout.frame.LayoutConverter;
import app.layout.frame.PolygonMesh;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.List;

@Keep
public class LayoutURAction {
    public String featureKey;
    public LayoutData layoutData;
    public List<PolygonMesh> pguLayerGeometricsLayers;

    /**
     * The color channels start at 1 and alpha at 0.
     */
    public float red = 1.0f;
    public float green = 1.0f;
    public float blue = 1.0f;
    public float alpha = 0f;
    /**
     * When set on the argument of equals, the comparison fails whatever the contents.
     */
    public boolean needPush = false;

    public LayoutURAction(String featureKey) {
        this.featureKey = featureKey;
    }

    /**
     * needPush is not carried over, so the copy starts with false.
     */
    public LayoutURAction copy() {
        LayoutURAction action = new LayoutURAction(featureKey);
        if (layoutData != null) {
            action.layoutData = layoutData.copy();
        }

        if (pguLayerGeometricsLayers != null) {
            action.pguLayerGeometricsLayers = LayoutConverter.copyMaskLayers(pguLayerGeometricsLayers);
        }
        action.red = red;
        action.green = green;
        action.blue = blue;
        action.alpha = alpha;
        return action;
    }

    public @Override
    boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof LayoutURAction) {
            LayoutURAction right = (LayoutURAction) obj;
            // Only the argument's flag is read, so a.equals(a) is false whenever a.needPush is
            // true.
            if (right.needPush) return false;
            // TextUtils.equals below treats two null keys as equal but "" and null as different.
            if (TextUtils.isEmpty(featureKey) && !TextUtils.isEmpty(right.featureKey)) {
                return false;
            } else if (!TextUtils.equals(featureKey, right.featureKey)) {
                return false;
            } else if (red == right.red && blue == right.blue && green == right.green && alpha == right.alpha) {
                if (layoutData == null && right.layoutData != null ||
                        layoutData != null && right.layoutData == null) {
                    return false;
                } else if (layoutData != null && (!layoutData.layoutKey.equals(right.layoutData.layoutKey) ||
                        !TextUtils.equals(layoutData.frameColor, right.layoutData.frameColor) ||
                        layoutData.frameWidth != right.layoutData.frameWidth ||
                        layoutData.frameRadius != right.layoutData.frameRadius)) {
                    return false;
                }
                // The mesh lists must both be absent or have the same size before any layer is
                // compared.
                if ((pguLayerGeometricsLayers == null && right.pguLayerGeometricsLayers != null) ||
                        pguLayerGeometricsLayers != null && right.pguLayerGeometricsLayers == null ||
                        pguLayerGeometricsLayers != null &&
                                pguLayerGeometricsLayers.size() != right.pguLayerGeometricsLayers.size()) {
                    return false;
                }
                // both layer lists absent
                if (pguLayerGeometricsLayers == null) return true;
                for (int i = 0; i < pguLayerGeometricsLayers.size(); ++i) {
                    PolygonMesh layer = pguLayerGeometricsLayers.get(i);
                    PolygonMesh other = right.pguLayerGeometricsLayers.get(i);
                    // Layers are paired by index, and scale and offset use exact float comparison.
                    if (layer.isFlipHorizontal() != other.isFlipHorizontal() ||
                            layer.isFlipVertical() != other.isFlipVertical() ||
                            layer.getScale() != other.getScale() ||
                            layer.getOffset().x != other.getOffset().x ||
                            layer.getOffset().y != other.getOffset().y) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
