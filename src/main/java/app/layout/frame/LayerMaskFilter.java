/*
 * Draws a set of polygon meshes over a solid fill colour using the input texture, then blends an
 * optional bitmap over the whole frame. setLayout turns layout data into one point list per layer
 * through LayoutConverter, and then either builds a PolygonMesh per layer or updates the points of
 * the existing meshes. The fill colour comes from the layout's hex frame colour or from the
 * setters. It reaches the shader as four uniforms whenever the dirty flag is set. drawFrame runs
 * on the GL thread: it clears to the fill colour, draws each mesh as triangles, uploads any bitmap
 * handed over by setBitmap, and draws that bitmap as a blended quad. layerShapes is guarded by
 * locking on the list itself, and the pending bitmap is guarded by bitmapLock.
 */
package app.layout.frame;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.jalsario.layout.data.LayoutData;
import com.jalsario.layout.data.LayoutVector;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.assets.FloatBufferUtils;
import app.assets.PathUtils;
import ui.geometry.Pair2;
import filter.BaseFilter;
import app.gl.GlUtils;

public class LayerMaskFilter extends BaseFilter {
    /**
     * Fill colour as 0..1 channels, also used as the clear colour in drawFrame; it starts as white
     * with alpha 0.
     */
    private float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 0.0f;
    private int redLocation, greenLocation, blueLocation, alphaLocation;
    /**
     * Per-layer point lists from the last accepted setLayout; drawFrame takes the mesh path only
     * while this list is non-empty.
     */
    private List<List<LayoutVector>> layerPolygons = new ArrayList<>();
    /**
     * One mesh per layer, in layer order; every read and write of its contents locks on this list.
     */
    private List<PolygonMesh> layerShapes = new ArrayList<>();
    /**
     * Set whenever parseHexColor, setAlpha or setColorArgb changes a colour field, so the next
     * draw sends the uniforms again.
     */
    private boolean dirty = true;
    /**
     * Guards pendingBitmap and bitmapChanged, which setBitmap writes from any thread and drawFrame
     * reads on the GL thread.
     */
    Object bitmapLock = new Object();
    /**
     * GL name of the uploaded overlay bitmap, or -1 while none is loaded.
     */
    private int textureId = -1;
    private Bitmap pendingBitmap;
    private boolean bitmapChanged;

    private void setupDefaults() {
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniform handles can be looked up only after the base class has set up the program.
        redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the starting colour once the filter is ready, which also clears dirty.
        applyUniforms();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Uniforms are sent again only after a colour change, and the pending draw tasks are
        // drained right after them, before the draw call.
        if (dirty) {
            applyUniforms();
            runPendingOnDrawTasks();
        }
    }

    public LayerMaskFilter() {
        // Fragments whose texture coordinates fall outside 0..1 get the uniform fill colour, and
        // fragments inside that range sample the bound texture. Any mesh or quad area mapped past
        // the image edge therefore shows the frame colour.
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                " varying highp vec2 textureCoordinate;\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " uniform lowp float red;\n" +
                        " uniform lowp float green;\n" +
                        " uniform lowp float blue;\n" +
                        " uniform lowp float alpha;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "    if (textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0) {\n" +
                        "        gl_FragColor = vec4(red,green,blue,alpha);\n" +
                        "    }\n" +
                        "    else {\n" +
                        "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    }\n" +
                        " }");
        setupDefaults();
    }

    private void applyUniforms() {
        setFloat(redLocation, red);
        setFloat(greenLocation, green);
        setFloat(blueLocation, blue);
        setFloat(alphaLocation, alpha);
        // Cleared here so onDrawArraysPre skips the uniforms until the next colour change.
        dirty = false;
    }

    private void parseHexColor(String hexColor) {
        // Empty input and strings without the 0x prefix leave the colour unchanged, and so do
        // unparsable digits, whose exception the catch swallows.
        if (TextUtils.isEmpty(hexColor)) {
            return;
        }
        if (!hexColor.startsWith("0x")) {
            return;
        }
        try {
            long hexValue = Long.parseLong(hexColor.substring(2), 16);
            // A 10-character value such as 0xFF336699 gives alpha 0xFF/255 = 1, red 0x33/255 =
            // 0.2, green 0x66/255 = 0.4 and blue 0x99/255 = 0.6.
            alpha = (hexValue >> 24) / 255.0f;
            // Length 8 means 0x plus six digits with no alpha byte, so the shift above yields 0
            // and alpha is forced to fully opaque.
            if (hexColor.length() == 8) {
                alpha = 1;
            }
            red = ((hexValue >> 16) & 0xFF) / 255.0F;
            green = ((hexValue >> 8) & 0xFF) / 255.0F;
            blue = (hexValue & 0xFF) / 255.0F;
            dirty = true;
        } catch (Exception ignored) {
        }
    }

    private boolean hasPolygons() {
        return layerPolygons != null && !layerPolygons.isEmpty();
    }

    private boolean isValidIndex(int index) {
        // Guards offsetLayer and scaleLayer against indices outside the current mesh list.
        return layerShapes != null && index >= 0 && index < layerShapes.size();
    }

    private void setColor(float redIn, float greenIn, float blueIn, float alphaIn) {
        red = redIn;
        green = greenIn;
        blue = blueIn;
        alpha = alphaIn;
    }

    public void setLayout(LayoutData layout, float outputWidth, float outputHeight, int inputType, boolean updatePoints) {
        // Produces one point list per layer. If the result is null or empty, or its count differs
        // from layout.layers, every field is left untouched.
        List<List<LayoutVector>> polygons = LayoutConverter.convertLayout(layout, new Pair2<>(outputWidth, outputHeight),
                inputType);
        if (polygons == null || polygons.isEmpty()) {
            return;
        }
        if (layout.layers == null || layout.layers.size() != polygons.size()) {
            return;
        }
        layerPolygons = polygons;
        int i = 0;
        // The update path keeps the existing meshes with their flips, scale and offset and
        // replaces only their points. It needs at least as many meshes as polygons, or get throws
        // IndexOutOfBoundsException.
        if (updatePoints) {
            synchronized (layerShapes) {
                while (i < polygons.size()) {
                    layerShapes.get(i).setPoints(polygons.get(i));
                    i++;
                }
            }
        } else {
            synchronized (layerShapes) {
                // The rebuild path also re-reads the frame colour. It creates each mesh from its
                // layer's mirror flags and scale, so offsets applied earlier are dropped.
                parseHexColor(layout.frameColor);
                layerShapes.clear();
                while (i < polygons.size()) {
                    List<LayoutVector> points = polygons.get(i);
                    LayoutData.Layer layer = layout.layers.get(i);
                    PolygonMesh shape = new PolygonMesh(points);
                    shape.setFlipHorizontal(layer.hMirror);
                    shape.setFlipVertical(layer.vMirror);
                    shape.setScale(layer.scale);
                    layerShapes.add(shape);
                    i++;
                }
            }
        }
    }

    public void setAlpha(float alphaPercent) {
        // Divides by 255, so the argument is a 0..255 channel value: 128 gives about 0.502.
        alpha = alphaPercent / 255.0f;
        dirty = true;
    }

    public void setColorArgb(long color) {
        // Only the low 24 bits are read; any alpha byte above them is ignored and the current
        // alpha stays.
        red = ((color >> 16) & 0xFF) / 255.0F;
        green = ((color >> 8) & 0xFF) / 255.0F;
        blue = (color & 0xFF) / 255.0F;
        dirty = true;
    }


    /**
     * Returns deep copies taken under the list lock, so callers can keep them while setLayout or
     * copyState change the live list.
     */
    public List<PolygonMesh> copyLayerShapes() {
        List<PolygonMesh> copy = new ArrayList<>();
        if (layerShapes != null) {
            synchronized (layerShapes) {
                for (PolygonMesh shape : layerShapes) {
                    copy.add(shape.copy());
                }
            }
        }
        return copy;
    }

    public void copyStateFrom(LayerMaskFilter source) {
        // Takes a snapshot of the other filter's meshes and colour; the source's lock is held only
        // while its own list is copied.
        copyState(source.copyLayerShapes(), source.getRed(), source.getGreen(), source.getBlue(), source.getAlpha());
    }

    /**
     * Meshes are copied again on insert, so the passed list stays independent of this filter, and
     * a null list leaves no meshes.
     */
    public void copyState(List<PolygonMesh> shapes, float redValue, float greenValue, float blueValue, float alphaValue) {
        setColor(redValue, greenValue, blueValue, alphaValue);
        synchronized (layerShapes) {
            layerShapes.clear();
            if (shapes != null) {
                for (PolygonMesh shape : shapes) {
                    layerShapes.add(shape.copy());
                }
            }
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public float getBlue() {
        return blue;
    }

    public float getGreen() {
        return green;
    }

    public List<List<LayoutVector>> getPolygons() {
        // Returns the live list, not a copy.
        return layerPolygons;
    }

    public float getRed() {
        return red;
    }

    public void offsetLayer(PointF offset, int index) {
        if (!isValidIndex(index)) {
            return;
        }
        PolygonMesh shape = layerShapes.get(index);
        // Offsets accumulate: an existing (10, 5) plus (2, -1) becomes (12, 4). When either side
        // is null, the given offset replaces the old one, which can set it to null.
        if (shape.getOffset() != null && offset != null) {
            shape.setOffset(new PointF(shape.getOffset().x + offset.x,
                    shape.getOffset().y + offset.y));
            return;
        }
        shape.setOffset(offset);
    }

    public void scaleLayer(float scaleDelta, int index) {
        if (!isValidIndex(index)) {
            return;
        }
        PolygonMesh shape = layerShapes.get(index);
        // The product is clamped to 0.5..4; for example, scale 3 with delta 2 gives 6, which is
        // stored as 4.
        float updatedScale = shape.getScale() * scaleDelta;
        updatedScale = Math.max(Math.min(updatedScale, 4), 0.5F);
        layerShapes.get(index).setScale(updatedScale);
    }

    /** 设置要显示的Bitmap */
    public void setBitmap(Bitmap bitmap) {
        // Only hands the bitmap over. The GL upload happens later in drawFrame on the GL thread,
        // where bitmapChanged makes it delete the old texture first.
        synchronized (bitmapLock) {
            pendingBitmap = bitmap;
            bitmapChanged = true;
        }
    }

    @Override
    public void release() {
        super.release();
        if (this.glContextHolder != null) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        } else {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // textureId goes back to -1 once PathUtils.isTexture no longer reports a texture for it,
        // so a later drawFrame uploads again.
        if (!PathUtils.isTexture(textureId)) {
            textureId = -1;
        }
    }

    @Override
    public void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Without layer polygons the filter draws exactly as its base class does.
        if (!hasPolygons()) {
            super.drawFrame(textureId, cubeBuffer, textureBuffer);
            return;
        }
        GLES20.glUseProgram(glProgramId);

        runPendingOnDrawTasks();

        // Here the textureId parameter is the input image. An uninitialised filter or an input of
        // -1 draws nothing, but only after the pending tasks have run.
        if (!initialized) {
            return;
        }
        if (textureId == -1) {
            return;
        }

        // The clear fills the whole target with the frame colour, so any area the meshes do not
        // cover keeps that colour.
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glFinish();

        // The input image is bound to texture unit 2 for the mesh pass.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(glUniformTexture, 2);

        // 启用顶点属性
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // Applies the colour uniforms if they changed, now that the program is in use.
        onDrawArraysPre();

        // Each mesh supplies its own vertex and texture-coordinate arrays and is drawn as
        // independent triangles. A mesh is skipped when converting either array returns null.
        synchronized (layerShapes) {
            for (PolygonMesh polygonMesh : layerShapes) {
                FloatBuffer vertexBuffer = FloatBufferUtils.toFloatBuffer(polygonMesh.getVertices());
                if (vertexBuffer == null) {
                    continue;
                }
                // 设置顶点坐标
                GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                FloatBuffer texCoordBuffer = FloatBufferUtils.toFloatBuffer(polygonMesh.getTextureCoords());
                if (texCoordBuffer == null) {
                    continue;
                }
                // 设置纹理坐标
                GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
                // 绘制三角形
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, polygonMesh.getVertexCount());
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        // 绑定位图纹理
        synchronized (bitmapLock) {
            // A new bitmap from setBitmap discards the old overlay texture. The flag is cleared
            // whether or not a texture existed.
            if (bitmapChanged && PathUtils.isTexture(this.textureId)) {
                GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
                this.textureId = -1;
            }
            bitmapChanged = false;
        }
        // The upload runs whenever no texture is loaded, which covers the first frame after a
        // change and a texture that was released. A null or recycled bitmap leaves the overlay
        // empty.
        if (!PathUtils.isTexture(this.textureId)) {
            // 没有图片
            Bitmap bitmap = this.pendingBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                synchronized (bitmapLock) {
                    this.textureId = GlUtils.loadBitmapTexture(this.pendingBitmap, -1, false, glContextHolder);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
        // The overlay reuses the caller's full-frame quad buffers, rewound to position 0, and is
        // sampled from unit 3.
        if (PathUtils.isTexture(this.textureId)) {
            // 复用矩形绘制
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLES20.glUniform1i(this.glUniformTexture, 3);
            // Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA is the premultiplied-alpha over
            // operator, so the bitmap's transparent parts let the mesh pass show through. Blending
            // is switched off afterwards only if it was off before.
            boolean blendEnabled = GLES20.glIsEnabled(GLES20.GL_BLEND);
            if (!blendEnabled) {
                GLES20.glEnable(GLES20.GL_BLEND);
            }
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            if (!blendEnabled) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        // Both attribute arrays are disabled on every path that reached the mesh pass.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
    }

}
