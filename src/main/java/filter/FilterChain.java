/*
 * Runs the filters as consecutive render passes: the caller's texture feeds the first filter, and
 * each pass draws into a framebuffer-backed texture that becomes the next pass's input. The
 * intermediate targets, one per filter except the last, are built in onOutputSizeChanged and
 * reused across frames, while the last target is created fresh in every drawFrame. Filters should
 * be added before init and sizing, because onInit, setGlContextHolder and onOutputSizeChanged
 * reach only the filters present at that moment, and drawFrame indexes the intermediate arrays
 * sized then.
 */
package filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.gl.Rotation;
import app.gl.TextureRotation;
import gl.render.GlContextHolder;

/**
 * Filters run in order, each reading the previous one's output. Every pass renders into a
 * texture of its own; after drawFrame, outputTexture holds the last pass's texture (a new texture
 * each frame, handed on to the caller).
 */
public class FilterChain extends BaseFilter {
    private final List<BaseFilter> filters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameTextures;
    private final FloatBuffer vertexBuffer = defaultVertexBuffer();
    /**
     * Coordinates for the first pass, replaced by setRotation; later passes read an earlier pass's
     * output with the vertically flipped coordinates in passTextureBuffer.
     */
    private FloatBuffer textureBuffer = toBuffer(TextureRotation.getRotatedCoords(Rotation.NORMAL, false, false));
    private final FloatBuffer passTextureBuffer = toBuffer(TextureRotation.getRotatedCoords(Rotation.NORMAL, false, true));

    /**
     * Texture of the last pass; -1 until a frame was drawn.
     */
    public int outputTexture = -1;

    public void addFilter(BaseFilter filter) {
        // A null filter is dropped without notice.
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<BaseFilter> getFilters() {
        // Returns the live list, so changes to it change the chain.
        return filters;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (BaseFilter filter : filters) {
            filter.ifNeedInit();
        }
    }

    @Override
    public void setGlContextHolder(GlContextHolder holder) {
        super.setGlContextHolder(holder);
        for (BaseFilter filter : filters) {
            filter.setGlContextHolder(holder);
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        textureBuffer = toBuffer(TextureRotation.getRotatedCoords(rotation, flipHorizontal, flipVertical));
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Skips the rebuild when the size is unchanged and targets exist; the null check forces a
        // rebuild after release or destroyFrameBuffers.
        if (width == outputWidth && height == outputHeight && frameBuffers != null) {
            return;
        }
        super.onOutputSizeChanged(width, height);
        destroyFrameBuffers();
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The last filter gets a per-frame texture, so only the others need kept targets: three
        // filters give two passes, and max keeps an empty chain at 0 rather than -1.
        int passes = Math.max(filters.size() - 1, 0);
        frameBuffers = new int[passes];
        frameTextures = new int[passes];
        for (int i = 0; i < passes; i++) {
            frameTextures[i] = createTexture(width, height);
            frameBuffers[i] = attach(frameTextures[i]);
        }
    }

    /**
     * Runs every filter; the last one draws into a fresh texture kept in outputTexture.
     */
    @Override
    public void drawFrame(int textureId, FloatBuffer vertex, FloatBuffer texture) {
        runPendingOnDrawTasks();
        // Queued tasks run even when nothing is drawn.
        if (!initialized || filters.isEmpty()) {
            return;
        }
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            BaseFilter filter = filters.get(i);
            boolean last = i == filters.size() - 1;
            // With two filters, pass 0 draws into frameTextures[0], and pass 1, the last, draws
            // into a new texture that becomes outputTexture.
            int target = last ? createTexture(outputWidth, outputHeight) : frameTextures[i];
            int frameBuffer = last ? attach(target) : frameBuffers[i];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.onDrawStart();
            // Only the first filter samples the caller's texture with the rotation coordinates;
            // the vertex and texture arguments of this method are not used.
            filter.drawFrame(input, vertexBuffer, i == 0 ? textureBuffer : passTextureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            if (last) {
                // The temporary framebuffer is deleted at once, while its texture survives and
                // passes to the caller through outputTexture.
                GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
                outputTexture = target;
            }
            input = target;
        }
    }

    private int createTexture(int width, int height) {
        // When a context holder is set it supplies the texture; otherwise a bare RGBA texture is
        // made with linear filtering and edge clamping.
        if (glContextHolder != null) {
            return glContextHolder.createTexture(width, height, false);
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    private static int attach(int texture) {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The default framebuffer is bound again on return, so callers must bind the returned id
        // themselves.
        return ids[0];
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameBuffers = null;
            frameTextures = null;
        }
    }

    @Override
    public void release() {
        destroyFrameBuffers();
        for (BaseFilter filter : filters) {
            filter.release();
        }
        // Zeroing the size, together with the nulled arrays, makes the next onOutputSizeChanged
        // rebuild even at the same dimensions.
        outputWidth = 0;
        outputHeight = 0;
        super.release();
    }
}
