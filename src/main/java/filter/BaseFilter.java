/*
 * Setup goes in a fixed order: init compiles and links the program, onInitLocations looks up its
 * attribute and uniform locations, the initialized flag is set, and then onInitialized runs.
 * Subclasses that add uniforms override onInitLocations and call super first. Runnables queued
 * from any thread run at the start of drawFrame, after glUseProgram, so uniform uploads land in
 * this filter's program. release deletes the program and clears the flag, and a queued setter's
 * ifNeedInit then rebuilds it.
 */
package filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import app.gl.TextureRotation;
import gl.render.GlContextHolder;

/**
 * One GL shader pass: draws an input texture through its program onto the bound frame buffer.
 * The default program copies the texture unchanged. Uniform setters queue their upload until the
 * next draw on the GL thread.
 */
public class BaseFilter {
    /**
     * Passes each vertex position through unchanged and forwards its texture coordinate to the
     * fragment stage.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * Holds the GL work posted by setters; it is only touched under its own lock.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgramId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    protected GlContextHolder glContextHolder;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Final so that onInitialized always runs after the program and locations exist.
     */
    public final void init() {
        onInit();
        onInitialized();
    }

    /**
     * Builds the program, then looks up the locations.
     */
    public void onInit() {
        glProgramId = loadProgram(vertexShader, fragmentShader);
        onInitLocations();
        initialized = true;
    }

    public void onInitLocations() {
        glAttribPosition = GLES20.glGetAttribLocation(glProgramId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgramId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgramId, "inputTextureCoordinate");
    }

    public void onInitialized() {
    }

    public void ifNeedInit() {
        if (!initialized) init();
    }

    public void setGlContextHolder(GlContextHolder holder) {
        this.glContextHolder = holder;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getProgram() {
        return glProgramId;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onDrawStart() {
    }

    /**
     * Draws textureId with the given vertex and texture coordinates.
     */
    public void drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // glUniform calls apply to the program in use, so it must be bound before the queued
        // setters run.
        GLES20.glUseProgram(glProgramId);
        runPendingOnDrawTasks();
        // A filter that was never initialized draws nothing, and it is not built here.
        if (!initialized) {
            return;
        }
        // GL reads client arrays from the buffer's current position, so both buffers are rewound.
        // Each vertex is two floats, packed tightly (stride 0).
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // An id of -1 skips binding, so whatever texture is already on unit 0 is sampled.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        // Draws one quad as a four-vertex strip, so each buffer must hold at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void onDrawArraysPre() {
    }

    /**
     * The lock is reentrant, so a runnable that queues more work on this thread has it run in the
     * same drain.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * The location is captured now, and the value is sent at the next drawFrame, so this may be
     * called off the GL thread.
     */
    protected void setInteger(final int location, final int value) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1i(location, value);
        });
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform1f(location, value);
        });
    }

    protected void setFloatVec2(final int location, final float[] value) {
        runOnDraw(() -> {
            ifNeedInit();
            // wrap does not copy, so changes made to the array before the next draw are what gets
            // uploaded. Only the first two floats are sent.
            GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
        });
    }

    /**
     * Deletes a texture this filter owns; ids below 1 (none) are ignored.
     */
    protected void deleteTexture(int texture) {
        // GL never names a texture 0, and -1 is this code's "none", so both are skipped.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /**
     * Deletes the program; the filter initializes again on next use.
     */
    public void release() {
        initialized = false;
        if (glProgramId != 0) {
            GLES20.glDeleteProgram(glProgramId);
            glProgramId = 0;
        }
    }

    public void destroy() {
        release();
    }

    public static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float in native order, so eight floats take 32 bytes. A direct buffer is
        // what glVertexAttribPointer reads from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer defaultVertexBuffer() {
        // Each call builds a new buffer, so callers do not share a position.
        return toBuffer(TextureRotation.CUBE);
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A compile failure shows as 0, and the program is never created.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Shaders that are still attached stay alive until the program is deleted, so flagging
        // them here frees them along with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A failed link deletes the program and reports 0, the same as a compile failure.
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
