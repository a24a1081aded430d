/*
 * Effect data node that holds an optional matrix and a list of child nodes, with a way to clear
 * matrices and a getter that hands out copies.
 */
package com.jalsario.sticker.data;

import com.jalsario.aplbase.data.EffectData;

import java.util.List;

public class StickerNode extends EffectData {
    StickerMatrixInfo matrix;
    List<StickerNode> children;

    public StickerNode() {
    }

    public StickerNode(List<StickerNode> children, StickerMatrixInfo matrix) {
        this.children = children;
        this.matrix = matrix;
    }

    /**
     * Clears this node's matrix and each direct child's matrix; grandchildren keep theirs.
     */
    public void resetMatrices() {
        matrix = null;
        if (children != null) {
            for (StickerNode node : children) {
                node.matrix = null;
            }
        }
    }

    /**
     * Returns a copy so callers cannot change the stored matrix through it; null when no matrix is
     * set.
     */
    public StickerMatrixInfo getMatrix() {
        if (null != matrix) {
            return matrix.copy();
        } else {
            return null;
        }
    }

    /**
     * The live list, so changes made by the caller show up in this node.
     */
    public List<StickerNode> getChildren() {
        return children;
    }
}
