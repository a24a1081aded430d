/*
 * Renders a full-screen quad that samples one texture, with shader sources read from assets.
 * create must run on a GL thread before draw, since it links the program and looks up vPosition,
 * vCoord and vTexture. draw records the texture, lets the subclass prepare the background, binds
 * the program and texture, then draws four vertices as a triangle strip.
 */
package gl.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

import filter.BaseFilter;

/**
 * Draws one texture through a program whose shaders are asset files. Subclasses load their
 * program in onCreateProgram; onDrawBackground and onBindTexture are the draw's steps.
 */
public abstract class BaseFilterRenderer {
    private final Resources resources;
    private final FloatBuffer vertexBuffer = BaseFilter.defaultVertexBuffer();
    /**
     * Texture coordinates (0,1), (1,1), (0,0), (1,0), paired in order with the default vertex
     * buffer's four vertices.
     */
    private final FloatBuffer textureBuffer = BaseFilter.toBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    protected int program;
    protected int positionLocation;
    protected int coordLocation;
    protected int samplerLocation;
    protected int backgroundColor;
    private int textureId;

    public BaseFilterRenderer(Resources resources) {
        this.resources = resources;
    }

    public void create() {
        onCreateProgram();
    }

    protected abstract void onCreateProgram();

    protected void loadProgram(String vertexAsset, String fragmentAsset) {
        program = BaseFilter.loadProgram(readAsset(vertexAsset), readAsset(fragmentAsset));
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        coordLocation = GLES20.glGetAttribLocation(program, "vCoord");
        samplerLocation = GLES20.glGetUniformLocation(program, "vTexture");
    }

    private String readAsset(String path) {
        try (InputStream in = resources.getAssets().open(path)) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            // A failed read hands empty source to loadProgram instead of throwing.
            return "";
        }
    }

    protected int textureId() {
        return textureId;
    }

    protected int textureUnit() {
        // Unit 0 by default; a subclass overrides this to sample from another unit, and
        // onBindTexture uses it for both the bind and the sampler uniform.
        return 0;
    }

    public void draw(int textureId) {
        this.textureId = textureId;
        // Runs before glUseProgram, so a subclass can clear or draw with another program first
        // without disturbing this one.
        onDrawBackground();
        GLES20.glUseProgram(program);
        onBindTexture();
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coordLocation);
        GLES20.glVertexAttribPointer(coordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays are disabled after the draw so later draws with other programs do
        // not inherit them.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordLocation);
    }

    protected void onDrawBackground() {
    }

    protected void onBindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId());
        GLES20.glUniform1i(samplerLocation, textureUnit());
    }
}
