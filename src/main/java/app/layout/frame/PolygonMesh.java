/*
 * Turns a polygon given in normalized 0..1 coordinates into a triangle mesh and caches two float
 * arrays for drawing it: clip-space vertex positions and texture coordinates. Points go in through
 * initPolygon or setPoints, which triangulate them, record their bounding box and size both arrays
 * at six floats per triangle. Texture coordinates fit the bounding box's longer side to the unit
 * square, then apply scale about the centre, offset, flips and rotation. Setters only raise dirty
 * flags; getVertices and getTextureCoords rebuild their array on the next call.
 */
package app.layout.frame;

import android.graphics.PointF;

import app.assets.DebugUtils;

import app.gl.Rotation;

import com.jalsario.layout.data.LayoutVector;

import ui.geometry.AnchoredRect;

import java.util.List;

/**
 *多边形网格
 */

public class PolygonMesh {
    /**
     * Triangles from PolygonTriangulator, each a list of three vertices.
     */
    private List<List<LayoutVector>> polygons;
    private boolean flipHorizontal;
    private PointF offset;
    private boolean flipVertical;
    private Rotation rotation;
    private float scale;
    /**
     * Bounds of the untriangulated points; getTextureCoords sizes and places texture coordinates
     * from it.
     */
    private AnchoredRect boundingBox;
    private float[] textureCoords;
    private float[] glVertices;
    /**
     * Raised by setters and setPoints; the matching getter rebuilds its array and clears the flag.
     */
    private boolean texCoordsDirty ,vertexDirty;

    private AnchoredRect computeBounds(List<LayoutVector> vectors) {
        // Starts from ±10000 so any point inside that range replaces the limits; points (0.2,
        // 0.1), (0.8, 0.1), (0.5, 0.4) give anchor (0.2, 0.1) and size 0.6 × 0.3.
        float minX = 10000.0f;
        float minY = 10000.0f;
        float maxX = -10000.0f;
        float maxY =-10000.0f;
        for (LayoutVector vector: vectors){
            minX = Math.min(minX,vector.x);
            minY = Math.min(minY,vector.y);
            maxX = Math.max(maxX,vector.x);
            maxY = Math.max(maxY,vector.y);
        }
        float width = maxX - minX;
        float height = maxY - minY;
        return new AnchoredRect(minX,minY,width,height);

    }
    private void setPolygons( List<LayoutVector> points) {
        polygons  = PolygonTriangulator.triangulate(points);
    }

    private void markVerticesDirty() {
        vertexDirty = true;
    }

    private void markTexCoordsDirty() {
        texCoordsDirty =  true;
    }

   public PolygonMesh() {
    }

   public PolygonMesh(List<LayoutVector> points) {
        initPolygon(points);
    }
    public void initPolygon(List<LayoutVector> points){
        // With fewer than three points the message is logged and the mesh is left untouched;
        // otherwise scale, offset and rotation are reset while the flips keep their values.
        DebugUtils.log(points.size() >= 3,"多边形点个数需要>=3");
        if (points.size() <3 ){
            return;
        }
        scale = 1.0f;
        offset = new PointF(0,0);
        rotation = Rotation.NORMAL;
        setPoints(points);
    }

    public PolygonMesh copy() {
        // Copies only the transform; the copy holds no points, so setPoints must be called on it
        // before either getter. getScale turns a non-positive scale into 1.
        PolygonMesh polygonMesh = new PolygonMesh();
        polygonMesh.scale = getScale();
        polygonMesh.flipVertical = flipVertical;
        polygonMesh.flipHorizontal = flipHorizontal;
        polygonMesh.offset = new PointF(offset.x,offset.y);
        polygonMesh.rotation = Rotation.fromInt(rotation.asInt());
        return polygonMesh;
    }

    public boolean isFlipHorizontal() {
        return this.flipHorizontal;
    }

    public PointF getOffset() {
        return this.offset;
    }

    public float[] getVertices() {
        // Maps 0..1 to clip space -1..1, so x = 0.25 becomes -0.5; each triangle fills six floats.
        if(glVertices==null||vertexDirty) {
            for (int i = 0; i < polygons.size(); i++) {
                List<LayoutVector> tri = polygons.get(i);
                LayoutVector p1 = tri.get(0);
                LayoutVector p2 = tri.get(1);
                LayoutVector p3 = tri.get(2);
                glVertices[i * 6] = (p1.x - 0.5f) * 2f;
                glVertices[i * 6 + 1] = (p1.y - 0.5f) * 2f;
                glVertices[i * 6 + 2] = (p2.x - 0.5f) * 2f;
                glVertices[i * 6 + 3] = (p2.y - 0.5f) * 2f;
                glVertices[i * 6 + 4] = (p3.x - 0.5f) * 2f;
                glVertices[i * 6 + 5] = (p3.y - 0.5f) * 2f;
            }
            vertexDirty = false;
        }
        return glVertices;
    }

    public void setPoints( List<LayoutVector> points){
        // Rebuilds bounds and triangles and reallocates both arrays; scale, offset, flips and
        // rotation are kept.
        boundingBox = computeBounds(points);
        setPolygons(points);
        int points_num = polygons.size();
        textureCoords= new float[points_num*6];//每个三角形3个顶点，每个顶点2个坐标
        texCoordsDirty = true;
        glVertices= new float[points_num*6];
        vertexDirty =true;
    }

    public float getScale() {
        float f = this.scale;
        // A non-positive scale counts as 1, keeping the divisor in getTextureCoords above zero.
        if (0.0f >= f) {
            return 1.0f;
        }
        return f;
    }

    public int getVertexCount() {
        return polygons.size()*3;
    }


    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        markTexCoordsDirty();
    }

    public void setOffset(PointF pointF) {
        // Null resets to zero offset. A given PointF is kept, not copied, so later changes to it
        // show up only after something else marks the coordinates dirty.
        if (pointF == null) {
            this.offset = new PointF(0.0f, 0.0f);
        } else {
            this.offset = pointF;
        }
        markTexCoordsDirty();
    }

    public void setScale(float scale) {
            this.scale = scale;
            markTexCoordsDirty();
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        markTexCoordsDirty();
    }

    public float[] getTextureCoords() {
        if(textureCoords==null||texCoordsDirty) {
            // The longer bounds side maps to 1 and the shorter one is centred: bounds 0.6 × 0.3
            // give size ≈ 1.667 and a 1 × 0.5 outer rect anchored at (0, 0.25), where the bounds
            // anchor lands.
            float size = 1f / Math.max(boundingBox.size.second, boundingBox.size.first);
            float width = boundingBox.size.first * size;
            float height = boundingBox.size.second * size;
            AnchoredRect outerRect = new AnchoredRect((1 - width) / 2, (1 - height) / 2, width, height);
            for (int i = 0; i < polygons.size(); i++) {
                List<LayoutVector> tri = polygons.get(i);
                LayoutVector p1 = tri.get(0);
                LayoutVector p2 = tri.get(1);
                LayoutVector p3 = tri.get(2);
                textureCoords[i * 6] = (p1.x - boundingBox.anchor.x) * size + outerRect.anchor.x;
                textureCoords[i * 6 + 1] = (p1.y - boundingBox.anchor.y) * size + outerRect.anchor.y;
                textureCoords[i * 6 + 2] = (p2.x - boundingBox.anchor.x) * size + outerRect.anchor.x;
                textureCoords[i * 6 + 3] = (p2.y - boundingBox.anchor.y) * size + outerRect.anchor.y;
                textureCoords[i * 6 + 4] = (p3.x - boundingBox.anchor.x) * size + outerRect.anchor.x;
                textureCoords[i * 6 + 5] = (p3.y - boundingBox.anchor.y) * size + outerRect.anchor.y;


            }
            //缩放 纹理用偏移x,y移动的是相反方向。
            // 纹理的中点不变 --需要-0.5
            for (int i = 0; i < polygons.size() * 3; i++) {
                // Scaling is about 0.5: with scale 2, u = 0.9 becomes 0.7 before the offset is
                // subtracted.
                textureCoords[i * 2] -= 0.5f;
                textureCoords[i * 2] /= getScale();
                textureCoords[i * 2] += 0.5f;
                textureCoords[i * 2] -= offset.x;
                textureCoords[i * 2 + 1] -= 0.5f;
                textureCoords[i * 2 + 1] /= getScale();
                textureCoords[i * 2 + 1] += 0.5f;
                textureCoords[i * 2 + 1] -= offset.y;
                if (flipVertical) {
                    textureCoords[i * 2 + 1] = 1 - textureCoords[i * 2 + 1];
                }
                if (flipHorizontal) {
                    textureCoords[i * 2] = 1 - textureCoords[i * 2];
                }
                // 按旋转角度变换纹理坐标
                switch (rotation) {
                    // ROTATION_90 maps (u, v) to (v, 1 − u), so (0.2, 0.7) becomes (0.7, 0.8);
                    // ROTATION_270 maps to (1 − v, u), ROTATION_180 to (1 − u, 1 − v), and NORMAL
                    // leaves them.
                    case ROTATION_270:
                        float ty = textureCoords[i * 2 + 1];
                        textureCoords[i * 2 + 1] = textureCoords[i * 2];
                        textureCoords[i * 2] = 1 - ty;
                        break;
                    case ROTATION_90:
                        float tx = textureCoords[i * 2];
                        textureCoords[i * 2] = textureCoords[i * 2 + 1];
                        textureCoords[i * 2 + 1] = 1 - tx;
                        break;
                    case ROTATION_180:
                        textureCoords[i * 2] = 1
                                - textureCoords[i * 2];
                        textureCoords[i * 2 + 1] = 1 - textureCoords[i * 2 + 1];
                        break;
                    case NORMAL:

                    default:

                }

            }
            texCoordsDirty = false;
        }
        return textureCoords;
    }

    public boolean isFlipVertical() {
        return this.flipVertical;
    }

}
