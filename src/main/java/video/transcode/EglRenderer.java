/*
 * Turns each decoded video frame into one drawn output frame on whatever EGL surface is current.
 * The decoder writes into the Surface built on a SurfaceTexture. onFrameAvailable, which may run
 * on another thread, sets a flag under frameLock that awaitNewImage waits for before latching the
 * frame into the external texture. drawImage then draws that texture through a one-quad shader
 * program, so each draw shows the frame latched by the last awaitNewImage. switchClip changes
 * which clip's size and rotation the next draws use, and release frees the GL objects.
 */
package video.transcode;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import filter.BaseFilter;
import model.ClipInfo;
import ui.geometry.Ratio;

/**
 * Draws the decoded frames onto the current EGL surface (the encoder's): a decoder renders each frame into
 * getSurface(); drawImage draws it turned by the clip's rotation and centre-cropped to the output size.
 */
class EglRenderer implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Places each quad corner by uMvp and maps its u, v through the SurfaceTexture's transform.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMvp * aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * Samples an external OES texture, the kind a SurfaceTexture fills.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /** x, y, u, v of the four corners, as a triangle strip. */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
    /**
     * How long awaitNewImage waits for a frame before it throws.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final Ratio outputSize;
    /**
     * Not final, because switchClip replaces it between frames.
     */
    private ClipInfo clip;
    private final int program;
    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final FloatBuffer quad;
    private final float[] texMatrix = new float[16];
    private final float[] mvp = new float[16];
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    /**
     * Makes GL calls, so it needs a GLES 2 context current on the calling thread;
     * BaseFilter.loadProgram returning 0 counts as a failed build.
     */
    EglRenderer(ClipInfo clip, Ratio outputSize) {
        this.clip = clip;
        this.outputSize = outputSize;
        program = BaseFilter.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new RuntimeException("the frame program did not build");
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures only take clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Four bytes per float, in a direct buffer in native order, as glVertexAttribPointer needs
        // for client memory.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** Where the decoder renders its frames. */
    Surface getSurface() {
        return surface;
    }

    /** The next clip's frames are drawn with its rotation. */
    void switchClip(ClipInfo clip) {
        this.clip = clip;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits for the frame the decoder has just rendered and latches it into the texture. */
    void awaitNewImage() {
        synchronized (frameLock) {
            // A fixed deadline inside a loop, because wait can return early or without a frame,
            // and each pass waits only for the time left.
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new RuntimeException("no frame from the decoder");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            // Cleared so that the next call waits for a new frame.
            frameAvailable = false;
        }
        // Runs outside the lock, on the thread whose current context owns the texture.
        surfaceTexture.updateTexImage();
    }

    void drawImage() {
        int outWidth = outputSize.first;
        int outHeight = outputSize.second;
        int rotation = clip.getRotation();
        boolean turned = rotation % 180 != 0;
        float frameWidth = clip.getWidth();
        float frameHeight = clip.getHeight();
        // The turned frame covers the output: the larger of the two scales, the rest is cut off at the edges.
        float scale = Math.max(outWidth / (turned ? frameHeight : frameWidth),
                outHeight / (turned ? frameWidth : frameHeight));
        // Applied right to left to each corner: scale the unit quad to the frame's size in pixels,
        // turn it by -rotation, then map pixels to clip space. A 1920x1080 frame with rotation 90
        // drawn into a 1080x1920 output gives scale max(1080/1080, 1920/1920) = 1, so the turned
        // quad fills the output exactly. The same frame unturned into a 1080x1080 output also
        // gives scale 1, with 420 px cut from each side.
        Matrix.setIdentityM(mvp, 0);
        Matrix.scaleM(mvp, 0, 2f / outWidth, 2f / outHeight, 1);
        Matrix.rotateM(mvp, 0, -rotation, 0, 0, 1);
        Matrix.scaleM(mvp, 0, frameWidth * scale / 2f, frameHeight * scale / 2f, 1);
        // The transform the SurfaceTexture reports for the latched frame, which the shader applies
        // to u, v.
        surfaceTexture.getTransformMatrix(texMatrix);

        GLES20.glViewport(0, 0, outWidth, outHeight);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        quad.position(0);
        // A stride of 16 bytes is four floats per corner, and position 2 starts the u, v pair.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Blocks until the draw has finished.
        GLES20.glFinish();
    }

    /**
     * The GL deletes act on the context current on this thread.
     */
    void release() {
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteProgram(program);
    }
}
