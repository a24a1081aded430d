/*
 * Composites a base image with up to two background layers, an alpha mask and up to two foreground
 * layers in one GL draw. Layer images arrive through loadSegment or loadTextureOnDraw, which queue
 * work with runOnDraw. drawFrame runs that queue after making the program current, so texture
 * creation and coordinate setup happen on the drawing thread with the GL context current. Each
 * layer is addressed by a buffer index from 2 to 6 that picks its texture id field, its texture
 * unit and its coordinate buffer, with 6 reserved for the mask. The bgCount and fgCount values
 * tell the shader how many layers to sample, so they have to match what has been loaded.
 */
package app.effect.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.jalsario.melrivan.data.AIRes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import boundary.BoundaryPath;

import filter.BaseFilter;

import app.gl.GlUtils;
import app.gl.Rotation;
import app.gl.TextureRotation;

import renderer.SegmentRenderer;

import app.assets.BitmapUtils;
import app.assets.FileUtils;
import app.assets.PathUtils;

public class LayerBlendFilter extends BaseFilter {
    /**
     * Multiplies the alpha of every background and foreground layer in the shader; the base
     * image's alpha is never scaled by it.
     */
    float opacity = 1.0f;
    private int opacityLocation;
    /**
     * Layer counts read by the shader: 0 skips the stage, 2 samples both layers of the stage, and
     * any other nonzero value samples only the first layer (unit 2 for background, unit 4 for
     * foreground).
     */
    int bgCount, fgCount;

    /**
     * Lazily filled per buffer index (2 to 6), each holding one layer's rotated and cropped
     * texture coordinates.
     */
    FloatBuffer[] textureBuffers = new FloatBuffer[7];
    FloatBuffer[] secondaryBuffers = new FloatBuffer[6];
    /**
     * GL texture ids for buffer indices 2 to 5 and the mask at 6; drawFrame binds each one only
     * when PathUtils.isValidId accepts it.
     */
    private int layer2Texture, layer3Texture, layer4Texture, layer5Texture, alphaTexture;

    private int layer2TextureLocation, layer2CoordLocation;
    private int layer3TextureLocation, layer3CoordLocation;
    private int layer4TextureLocation, layer4CoordLocation;
    private int layer5TextureLocation, layer5CoordLocation;
    private int alphaTextureLocation;
    private int bgCountLocation, fgCountLocation;
    /**
     * Read only when texture coordinates are rebuilt in uploadSegment and uploadTexture, so
     * changing them affects only layers uploaded afterwards.
     */
    boolean flipHorizontal, flipVertical;

    /**
     * The vertex shader passes five coordinate sets through unchanged. The alpha mask has no
     * coordinates of its own and is sampled with the base image's textureCoordinate, so it lines
     * up with the base frame rather than with any layer.
     */
    public LayerBlendFilter() {
        // Each layer is laid over the result below with out.a = a + below.a * (1 - a), where a =
        // layer.a * opacity, and the colour sum is divided by out.a. For example, with opacity 0.5
        // and an opaque layer over an opaque base, a = 0.5 and out.a = 1. step(out.a, 0.0) is 1
        // only when out.a <= 0, so the divisor becomes 1 instead of 0. After the background stage,
        // mix(..., c1, mask.a) brings the base image back where the mask alpha is 1, and the
        // foreground layers are then laid over that result.
        super(" attribute vec4 position;\n" +
                " attribute vec4 inputTextureCoordinate;\n" +
                " attribute vec4 inputTextureCoordinate2;\n" +
                " attribute vec4 inputTextureCoordinate3;\n" +
                " attribute vec4 inputTextureCoordinate4;\n" +
                " attribute vec4 inputTextureCoordinate5;\n" +
                "\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                " varying highp vec2 textureCoordinate4;\n" +
                " varying highp vec2 textureCoordinate5;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "     gl_Position = position;\n" +
                "     textureCoordinate = inputTextureCoordinate.xy;\n" +
                "     textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "     textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
                "     textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
                "     textureCoordinate5 = inputTextureCoordinate5.xy;\n" +
                "\n" +
                " }", " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                " varying highp vec2 textureCoordinate4;\n" +
                " varying highp vec2 textureCoordinate5;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform sampler2D inputImageTexture4;\n" +
                " uniform sampler2D inputImageTexture5;\n" +
                " uniform sampler2D alphaImageTexture;\n" +
                " \n" +
                " uniform lowp float opacity;\n" +
                " uniform lowp int bgCount;\n" +
                " uniform lowp int fgCount;\n" +
                "\n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 c1 = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp vec4 alphaColor = texture2D(alphaImageTexture, textureCoordinate);\n" +
                "     lowp vec4 middleColor;\n" +
                "     if(bgCount == 0) {\n" +
                "       middleColor = c1;\n" +
                "     } else {\n" +
                "       lowp vec4 b1 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "       lowp vec4 endb1Color;\n" +
                "       lowp float b1a = b1.a * opacity;\n" +
                "       lowp float endb1A = b1a + c1.a * (1.0 - b1a);\n" +
                "       lowp float alphaDivisor = endb1A + step(endb1A, 0.0);\n" +
                "       endb1Color.r = (b1.r * opacity  + c1.r * c1.a * (1.0 - b1a))/alphaDivisor;\n" +
                "       endb1Color.g = (b1.g * opacity + c1.g * c1.a * (1.0 - b1a))/alphaDivisor;\n" +
                "       endb1Color.b = (b1.b * opacity + c1.b * c1.a * (1.0 - b1a))/alphaDivisor;\n" +
                "       endb1Color.a = endb1A;\n" +
                "       if(bgCount == 2) {\n" +
                "         lowp vec4 b2 = texture2D(inputImageTexture3, textureCoordinate3);\n" +
                "         lowp vec4 endb2Color;\n" +
                "         lowp float b2a = b2.a * opacity;\n" +
                "         lowp float endb2A = b2a + endb1Color.a * (1.0 - b2a);\n" +
                "         lowp float alphaDivisor3 = endb2A + step(endb2A, 0.0);\n" +
                "         endb2Color.r = (b2.r * opacity  + endb1Color.r * endb1Color.a * (1.0 - b2a))/alphaDivisor3;\n" +
                "         endb2Color.g = (b2.g * opacity + endb1Color.g * endb1Color.a * (1.0 - b2a))/alphaDivisor3;\n" +
                "         endb2Color.b = (b2.b * opacity + endb1Color.b * endb1Color.a * (1.0 - b2a))/alphaDivisor3;\n" +
                "         endb2Color.a = endb2A;\n" +
                "         middleColor = mix(endb2Color, c1, alphaColor.a);\n" +
                "       } else {\n" +
                "         middleColor = mix(endb1Color, c1, alphaColor.a);\n" +
                "       }\n" +
                "     }\n" +
                "     lowp vec4 endColor;\n" +
                "     if(fgCount == 0) {\n" +
                "         endColor =  middleColor;\n" +
                "     } else {\n" +
                "       lowp vec4 f1 = texture2D(inputImageTexture4, textureCoordinate4);\n" +
                "       lowp vec4 endf1Color;\n" +
                "       lowp float f1a = f1.a * opacity;\n" +
                "       lowp float endf1A = f1a + middleColor.a * (1.0 - f1a);\n" +
                "       lowp float alphaDivisor2 = endf1A + step(endf1A, 0.0); // Protect against a divide-by-zero blacking out things in the output\n" +
                "       endf1Color.r = (f1.r * opacity + middleColor.r * middleColor.a * (1.0 - f1a))/alphaDivisor2;\n" +
                "       endf1Color.g = (f1.g * opacity + middleColor.g * middleColor.a * (1.0 - f1a))/alphaDivisor2;\n" +
                "       endf1Color.b = (f1.b * opacity + middleColor.b * middleColor.a * (1.0 - f1a))/alphaDivisor2;\n" +
                "       endf1Color.a = endf1A;\n" +
                "       if(fgCount == 2) {\n" +
                "         lowp vec4 f2 = texture2D(inputImageTexture5, textureCoordinate5);\n" +
                "         lowp float f2a = f2.a * opacity;\n" +
                "         lowp float endf2A = f2a + endf1Color.a * (1.0 - f2a);\n" +
                "         lowp float alphaDivisor1 = endf2A + step(endf2A, 0.0);\n" +
                "         endColor.r = (f2.r * opacity + endf1Color.r * endf1Color.a * (1.0 - f2a))/alphaDivisor1;\n" +
                "         endColor.g = (f2.g * opacity + endf1Color.g * endf1Color.a * (1.0 - f2a))/alphaDivisor1;\n" +
                "         endColor.b = (f2.b * opacity + endf1Color.b * endf1Color.a * (1.0 - f2a))/alphaDivisor1;\n" +
                "         endColor.a = endf2A;\n" +
                "       } else {\n" +
                "         endColor = endf1Color;\n" +
                "       }\n" +
                "     }\n" +
                "     gl_FragColor =  endColor;\n" +
                " }");
    }

    /**
     * glVertexAttribPointer reads from the buffer's current position, so the position is reset to
     * 0 in case an earlier put or read moved it; each vertex has two floats, tightly packed
     * (stride 0).
     */
    private void bindAttribute(FloatBuffer buffer, int coordLocation) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(coordLocation);
    }

    /**
     * Pushes the stored opacity and counts to the program; called from onInitialized because
     * setters called before onInit used location fields still at their default 0.
     */
    private void applyUniforms() {
        setFloat(opacityLocation, opacity);
        setInteger(bgCountLocation, bgCount);
        setInteger(fgCountLocation, fgCount);
    }

    @Override
    public void onInit() {
        // The base class creates the program first; every lookup below needs its id.
        super.onInit();
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
        bgCountLocation = GLES20.glGetUniformLocation(getProgram(), "bgCount");
        fgCountLocation = GLES20.glGetUniformLocation(getProgram(), "fgCount");
        // Overwrites the inherited sampler location with this program's inputImageTexture, which
        // drawFrame binds to unit 0.
        glUniformTexture = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture");

        // Attribute and sampler locations for layers 2 to 5 are kept in pairs; the mask needs only
        // a sampler because it reuses the base coordinates.
        layer2TextureLocation = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture2");
        layer2CoordLocation = GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinate2");
        layer3TextureLocation = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture3");
        layer3CoordLocation = GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinate3");
        layer4TextureLocation = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture4");
        layer4CoordLocation = GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinate4");
        layer5TextureLocation = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture5");
        layer5CoordLocation = GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinate5");
        alphaTextureLocation = GLES20.glGetUniformLocation(glProgramId, "alphaImageTexture");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        applyUniforms();
    }


    /**
     * Defers the upload until the next drawFrame, since uploadSegment creates GL textures and has
     * to run with the GL context current; all arguments are captured as they are at call time.
     */
    private void loadSegmentOnDraw(final Context context, final Bitmap bitmap, final String path, final BoundaryPath boundaryPath, final AIRes.SEGData data, final int index) {
        runOnDraw(() -> uploadSegment(index, bitmap, data, boundaryPath, path, context));
    }

    /**
     * Replaces the layer at bufferIndex with a bitmap. An explicit borderBitmap is used as given
     * and is not recycled here; otherwise a bitmap is created or decoded from borderPath and
     * recycled after upload. When data.followBody is set and no bitmap was passed, the image is
     * first drawn into the body's bounds on an output-sized canvas.
     */
    private void uploadSegment(int bufferIndex, Bitmap borderBitmap, AIRes.SEGData data, BoundaryPath boundaryPath, String borderPath, Context context) {
        // The previous texture is deleted and the slot set to -1 first, so an early return below
        // leaves the layer empty rather than showing the old image.
        int oldTexture = getLayerTexture(bufferIndex);
        if (PathUtils.isTexture(oldTexture)) {
            deleteTexture(oldTexture);
            setTexture(-1, bufferIndex);
        }

        // followBody can only be true when no bitmap was passed, so the body-bounds drawing below
        // applies only to decoded images.
        boolean followBody = borderBitmap == null && data != null && data.followBody;
        Bitmap bitmap = borderBitmap;
        boolean shouldRecycle = false;
        if (bitmap == null || bitmap.isRecycled()) {
            // With no outline to place the image, a blank transparent 256x256 bitmap is uploaded
            // instead; a fully transparent layer leaves the colour below unchanged in the blend.
            if (followBody && (boundaryPath == null || boundaryPath.getOutline() == null)) {
                bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                shouldRecycle = true;
            } else if (TextUtils.isEmpty(borderPath)) {
                // An empty path with no bitmap leaves nothing to show; the check below returns
                // with the slot already cleared.
                bitmap = null;
            } else {
                // The third argument passes whether borderPath is absent from the file system.
                bitmap = BitmapUtils.decodeBitmap(context, borderPath, !FileUtils.fileExists(borderPath));
                shouldRecycle = true;
            }
        }
        // Also catches a decode that failed and a caller bitmap that was already recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Draw the bitmap into the body bounds, mapped from the 256x256 segmentation space to the output size
        if (followBody && boundaryPath != null && boundaryPath.getOutline() != null) {
            float canvasWidth = this.outputWidth;
            float canvasHeight = this.outputHeight;
            // For 90 and 270 degrees the canvas takes swapped sides, so the drawing is done in the
            // image's own orientation before adjustTextureCoords receives the rotation.
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                float tmp = canvasWidth;
                canvasWidth = canvasHeight;
                canvasHeight = tmp;
            }
            // This scale makes the 256x256 segmentation square cover the whole canvas, cropping
            // along the longer side.
            float intrinsicScale = Math.max(canvasWidth / 256.0f, canvasHeight / 256.0f);
            float targetWidth = 256.0f * intrinsicScale;
            float targetHeight = 256.0f * intrinsicScale;
            targetWidth = Math.round(targetWidth);
            targetHeight = Math.round(targetHeight);

            // Centers the 256 square on the canvas and scales it about the center. For a 720x1280
            // canvas the scale is max(2.8125, 5) = 5 and the translate is (232, 512), so
            // segmentation (0,0) maps to (-280, 0) and (256,256) maps to (1000, 1280): a 1280
            // square whose width overhangs by 280 on each side.
            Matrix matrix = new Matrix();
            float cx = canvasWidth / 2.0f;
            float cy = canvasHeight / 2.0f;
            matrix.postTranslate(cx - 256.0f / 2.0f, cy - 256.0f / 2.0f);
            matrix.postScale(intrinsicScale, intrinsicScale, cx, cy);
            // The outline box is scaled by data.scale in segmentation units before being mapped to
            // canvas pixels, and the whole source bitmap is stretched into that box.
            RectF bounds = boundaryPath.getOutline().scale(data.scale).toRectF();
            matrix.mapRect(bounds);

            Bitmap scaled = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaled);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, paint);
            // The decoded source is recycled here; shouldRecycle stays true, so the canvas bitmap
            // that replaces it is recycled after upload too.
            BitmapUtils.recycle(bitmap);
            bitmap = scaled;
        }

        // Writes CENTER_CROP coordinates for this layer into its lazily created buffer, using the
        // output size, the bitmap size, the current rotation and the flips.
        TextureRotation.adjustTextureCoords(SegmentRenderer.ScaleType.CENTER_CROP,
                rotation, getTextureBuffer(bufferIndex), TextureRotation.getRotatedCoords(rotation, flipHorizontal, flipVertical), this.outputWidth, this.outputHeight, bitmap.getWidth(), bitmap.getHeight());
        // Selects the layer's unit before loading, so any binding done while loading lands on that
        // unit and not on the base image's unit 0.
        int textureIndex = getTextureUnit(bufferIndex);
        GLES20.glActiveTexture(textureIndex);
        int textureId = GlUtils.loadBitmapTexture(bitmap, -1, false, glContextHolder);
        // The stored id is what drawFrame binds, and it is deleted by the next upload to this slot
        // or by releaseTextures.
        setTexture(textureId, bufferIndex);
        if (shouldRecycle) {
            BitmapUtils.recycle(bitmap);
        }
    }

    /**
     * Adopts a texture created elsewhere as the layer at bufferIndex and deletes the one held
     * before. From then on this filter deletes the adopted texture on the next upload to the slot
     * or in releaseTextures. width and height are the texture's size and are used only for the
     * crop coordinates.
     */
    private void uploadTexture(int bufferIndex, int width, int height, int textureId) {
        int oldTexture = getLayerTexture(bufferIndex);
        if (PathUtils.isTexture(oldTexture)) {
            deleteTexture(oldTexture);
        }
        TextureRotation.adjustTextureCoords(SegmentRenderer.ScaleType.CENTER_CROP,
                rotation, getTextureBuffer(bufferIndex), TextureRotation.getRotatedCoords(rotation, flipHorizontal, flipVertical), outputWidth, outputHeight, width, height);
        // Only makes the layer's unit active; the texture is not bound until drawFrame.
        int textureIndex = getTextureUnit(bufferIndex);
        GLES20.glActiveTexture(textureIndex);
        setTexture(textureId, bufferIndex);
    }

    /**
     * Indices outside 2 to 6 are ignored, so such a call stores nothing.
     */
    public void setTexture(int texture, int bufferIndex) {
        switch (bufferIndex) {
            case 2:
                layer2Texture = texture;
                break;
            case 3:
                layer3Texture = texture;
                break;
            case 4:
                layer4Texture = texture;
                break;
            case 5:
                layer5Texture = texture;
                break;
            case 6:
                alphaTexture = texture;
                break;
        }
    }

    /**
     * Only queues the work; nothing changes until the next drawFrame runs the queue.
     */
    public void loadSegment(Context context, Bitmap borderBitmap, String borderPath, BoundaryPath boundaryPath, AIRes.SEGData data, int bufferIndex) {
        loadSegmentOnDraw(context, borderBitmap, borderPath, boundaryPath, data, bufferIndex);
    }

    /**
     * Also deferred to drawFrame, where the previous texture for the slot is deleted.
     */
    public void loadTextureOnDraw(final int textureId, final int bufferIndex, int width, int height) {
        runOnDraw(() -> uploadTexture(bufferIndex, width, height, textureId));
    }


    /**
     * Deletes the five layer textures immediately rather than through the draw queue, and resets
     * each id to -1, the same value getLayerTexture reports for an unknown index.
     */
    public void releaseTextures() {
        deleteTexture(layer2Texture);
        layer2Texture = -1;
        deleteTexture(layer3Texture);
        layer3Texture = -1;
        deleteTexture(layer4Texture);
        layer4Texture = -1;
        deleteTexture(layer5Texture);
        layer5Texture = -1;
        deleteTexture(alphaTexture);
        alphaTexture = -1;
    }

    public int getBgCount() {
        return bgCount;
    }

    public int getFgCount() {
        return fgCount;
    }

    /**
     * On first use, allocates a direct, native-order buffer sized for TEXTURE_NO_ROTATION at 4
     * bytes per float, the form glVertexAttribPointer reads. Indices above 6 throw
     * ArrayIndexOutOfBoundsException.
     */
    public FloatBuffer getTextureBuffer(int bufferIndex) {
        if (textureBuffers[bufferIndex] == null) {
            textureBuffers[bufferIndex] = ByteBuffer.allocateDirect(TextureRotation.TEXTURE_NO_ROTATION.length * 4).
                    order(ByteOrder.nativeOrder()).
                    asFloatBuffer();
        }
        return textureBuffers[bufferIndex];
    }

    /**
     * Maps buffer index n in 2..6 to GL_TEXTUREn; any other index falls back to GL_TEXTURE0, the
     * base image's unit.
     */
    public int getTextureUnit(int bufferIndex) {
        int textureIndex;
        switch (bufferIndex) {
            case 2:
                textureIndex = GLES20.GL_TEXTURE2;
                break;
            case 3:
                textureIndex = GLES20.GL_TEXTURE3;
                break;
            case 4:
                textureIndex = GLES20.GL_TEXTURE4;
                break;
            case 5:
                textureIndex = GLES20.GL_TEXTURE5;
                break;
            case 6:
                textureIndex = GLES20.GL_TEXTURE6;
                break;
            default:
                textureIndex = GLES20.GL_TEXTURE0;
                break;
        }
        return textureIndex;
    }

    /**
     * Returns -1 for indices outside 2 to 6.
     */
    public int getLayerTexture(int bufferIndex) {
        int texture = -1;
        switch (bufferIndex) {
            case 2:
                texture = layer2Texture;
                break;
            case 3:
                texture = layer3Texture;
                break;
            case 4:
                texture = layer4Texture;
                break;
            case 5:
                texture = layer5Texture;
                break;
            case 6:
                texture = alphaTexture;
                break;
        }
        return texture;
    }

    /**
     * Stores the count and sends it to the shader; the stored value is sent again by applyUniforms
     * after initialization.
     */
    public void setBgCount(int bgCount) {
        this.bgCount = bgCount;
        setInteger(bgCountLocation, bgCount);
    }

    public void setFgCount(int fgCount) {
        this.fgCount = fgCount;
        setInteger(fgCountLocation, fgCount);
    }

    /**
     * Applies to all four layers at once; the shader has no per-layer opacity.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, opacity);
    }

    /**
     * Used by later uploads to build texture coordinates; textures already uploaded keep their
     * coordinates until they are reloaded.
     */
    Rotation rotation = Rotation.NORMAL;
    public void setRotation(int r) {
        rotation = Rotation.fromInt(r);
    }

    /**
     * Routes to the background count when background is true, and to the foreground count
     * otherwise.
     */
    public void setCount(int count, boolean background) {
        if (background) {
            setBgCount(count);
        } else {
            setFgCount(count);
        }
    }

    @Override
    public void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(glProgramId);
        runPendingOnDrawTasks();
        // Queued tasks have already run at this point, even when the filter is not initialized and
        // nothing is drawn.
        if (!initialized) {
            return;
        }

        // -1 marks a missing base frame; nothing is drawn and the layers wait for the next call.
        if (textureId == -1) {
            return;
        }

        onDrawArraysPre();
        bindAttribute(cubeBuffer, glAttribPosition);

        // A layer is bound only when its id is valid, but the shader still samples whichever units
        // bgCount and fgCount select, so the counts should not name an empty slot.
        if (PathUtils.isValidId(layer2Texture)) {
            bindAttribute(getTextureBuffer(2), layer2CoordLocation);
            GLES20.glActiveTexture(getTextureUnit(2));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer2Texture);
            GLES20.glUniform1i(layer2TextureLocation, 2);
        }
        if (PathUtils.isValidId(layer3Texture)) {
            bindAttribute(getTextureBuffer(3), layer3CoordLocation);
            GLES20.glActiveTexture(getTextureUnit(3));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer3Texture);
            GLES20.glUniform1i(layer3TextureLocation, 3);
        }
        if (PathUtils.isValidId(layer4Texture)) {
            bindAttribute(getTextureBuffer(4), layer4CoordLocation);
            GLES20.glActiveTexture(getTextureUnit(4));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer4Texture);
            GLES20.glUniform1i(layer4TextureLocation, 4);
        }
        if (PathUtils.isValidId(layer5Texture)) {
            bindAttribute(getTextureBuffer(5), layer5CoordLocation);
            GLES20.glActiveTexture(getTextureUnit(5));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layer5Texture);
            GLES20.glUniform1i(layer5TextureLocation, 5);
        }
        // The mask needs no coordinate attribute because the shader samples it with the base
        // coordinates.
        if (PathUtils.isValidId(alphaTexture)) {
            GLES20.glActiveTexture(getTextureUnit(6));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaTexture);
            GLES20.glUniform1i(alphaTextureLocation, 6);
        }

        if (textureId != -1) {
            bindAttribute(textureBuffer, glAttribTextureCoordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        // Four vertices from cubeBuffer, drawn as a triangle strip, cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Disables every attribute and unbinds units 6 down to 2 and then 0, leaving GL_TEXTURE0
        // active with nothing bound, so later draws find no layer texture still bound.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(layer2CoordLocation);
        GLES20.glDisableVertexAttribArray(layer3CoordLocation);
        GLES20.glDisableVertexAttribArray(layer4CoordLocation);
        GLES20.glDisableVertexAttribArray(layer5CoordLocation);
        GLES20.glActiveTexture(getTextureUnit(6));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(getTextureUnit(5));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(getTextureUnit(4));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(getTextureUnit(3));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(getTextureUnit(2));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

}
