/*
 * Shader filter that replaces whatever the segmentation mask leaves uncovered with either a flat
 * colour or a background image. Callers set the mask texture id and either a colour with alpha or
 * a bitmap. onDrawStart pushes the mode and colour uniforms. drawFrame binds the camera frame on
 * unit 0, the mask on unit 2 and, in bitmap mode, the background on unit 3, then draws one quad
 * and unbinds those units again.
 */
package segment;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.assets.PathUtils;

import filter.BaseFilter;

import app.gl.GlUtils;

import java.nio.FloatBuffer;

public class SegmentBlendFilter extends BaseFilter {

    /**
     * Passes three coordinate sets straight through. drawFrame feeds the same texture buffer to
     * all three, so frame, mask and background are sampled at matching positions.
     */
    private static final String VERTEX_SHADER = " attribute vec4 position;\n" +

            " attribute vec4 inputTextureCoordinate;\n" +
            " attribute vec4 segmentCoordinate;\n" +
            " attribute vec4 bgCoordinate;\n" +
            "\n" +
            " varying vec2 textureCoordinate;\n" +
            " varying vec2 segmentTextureCoordinate;\n" +
            " varying vec2 bgTextureCoordinate;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     textureCoordinate = inputTextureCoordinate.xy;\n" +
            "     segmentTextureCoordinate = segmentCoordinate.xy;\n" +
            "     bgTextureCoordinate = bgCoordinate.xy;\n" +
            "\n" +
            " }";

    /**
     * The mix weight is 1 minus the mask alpha. Mask alpha 1 keeps the frame pixel, mask alpha 0
     * shows the colour or background, and 0.25 gives 75% replacement.
     */
    private static final String FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 segmentTextureCoordinate;\n" +
            " varying highp vec2 bgTextureCoordinate;\n" +
            " uniform lowp float red;\n" +
            " uniform lowp float green;\n" +
            " uniform lowp float blue;\n" +
            " uniform lowp float alpha;\n" +
            " uniform lowp int type;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D segmentTexture;\n" +
            " uniform sampler2D bgTexture;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 pureColor;\n" +
            "     if(0 == type) {\n" +
            "       pureColor = vec4(red,green,blue,alpha);\n" +
            "     } else {\n" +
            "       pureColor = texture2D(bgTexture,bgTextureCoordinate);\n" +
            "     }\n" +
            "     lowp vec4 segmentColor = texture2D(segmentTexture,segmentTextureCoordinate);\n" +
            "     gl_FragColor = mix(textureColor, pureColor, 1.0 - segmentColor.a);\n" +
            "}";

    /**
     * Sent to the shader's type uniform. setColor sets 0 for a flat colour and setBackgroundBitmap
     * sets 1 to sample bgTexture.
     */
    private int colorMode = 0;//0 color 1 background
    private float red = 0;
    private float green = 0;
    private float blue = 0;
    private float alpha = 1f;
    /**
     * A texture id owned by the caller. This filter binds it but never deletes it.
     */
    private int maskTexture = 0;

    private int redLocation, greenLocation, blueLocation, alphaLocation, typeLocation;
    private int segmentTextureLocation,bgCoordLocation;

    /**
     * In drawFrame, the bitmap texture in field backgroundImageTexture feeds the shader's bgTexture
     * on unit 3. maskTexture feeds the shader's segmentTexture on unit 2.
     */
    private int segmentCoordLocation;
    private int bgTextureLocation;

    public SegmentBlendFilter() {
        super(VERTEX_SHADER,FRAGMENT_SHADER);
        initBuffers();
    }

    /**
     * Values are already normalised to 0–1 by setColor and setAlpha.
     */
    private void uploadUniforms() {
        setFloat(redLocation, red);
        setFloat(greenLocation, green);
        setFloat(blueLocation, blue);
        setFloat(alphaLocation, alpha);
    }


    private void initBuffers() {

    }

    /**
     * Any earlier background texture is deleted first, so each load replaces the previous one. A
     * null or recycled bitmap leaves no texture.
     */
    private void loadBackgroundTexture(Bitmap bitmap) {

        if (PathUtils.isTexture(backgroundImageTexture)) releaseBackgroundTexture();
        if (bitmap != null && !bitmap.isRecycled()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            backgroundImageTexture = GlUtils.loadBitmapTexture(bitmap, -1, false, glContextHolder);
        }
    }


    /**
     * alpha [0-255]
     */
    public void setAlpha(float alpha) {
        // For example, 128 becomes about 0.502, which is used as the colour's alpha when type is
        // 0.
        this.alpha = alpha / 255f;
    }


    /**
     * Only the low 24 bits are read as RGB. For example, 0xFF8000 gives red 1.0, green 128/255 ≈
     * 0.502 and blue 0.
     */
    public void setColor(long color) {
        this.colorMode = 0;
        this.red = ((color >> 16) & 0xFF) / 255f;
        this.green = ((color >> 8) & 0xFF) / 255f;
        this.blue = (color & 0xFF) / 255f;
    }


    /**
     * The upload is queued with runOnDraw rather than done here. drawFrame runs queued tasks
     * through runPendingOnDrawTasks before it draws, so the GL work happens in the drawing call.
     */
    public void setBackgroundBitmap(final Bitmap bitmap) {
        this.colorMode = 1;

        runOnDraw(() -> loadBackgroundTexture(bitmap));

    }

    public int getMaskTexture() {
        return maskTexture;
    }

    /**
     * Deletes through glContextHolder when one is present, and otherwise calls GLES directly. The
     * id is reset to -1 once it no longer names a texture, so repeated calls see no texture.
     */
    public void releaseBackgroundTexture() {

        if (null != glContextHolder) {
            glContextHolder.deleteTexture(backgroundImageTexture);
        } else
            GLES20.glDeleteTextures(1, new int[]{backgroundImageTexture}, 0);

        if (!PathUtils.isTexture(backgroundImageTexture)) {
            backgroundImageTexture = -1;
        }
    }

    public void setMaskTexture(int maskTexture) {
        this.maskTexture = maskTexture;
    }

    public void uploadMode() {
        setInteger(typeLocation, colorMode);
    }


    /**
     * Looks up the colour and mode uniforms plus the mask and background sampler and attribute
     * locations after the base class has resolved its own.
     */
    @Override
    public void onInitLocations() {
        super.onInitLocations();
        redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        typeLocation = GLES20.glGetUniformLocation(getProgram(), "type");

        segmentTextureLocation = GLES20.glGetUniformLocation(glProgramId, "segmentTexture");
        segmentCoordLocation = GLES20.glGetAttribLocation(glProgramId, "segmentCoordinate");
        bgTextureLocation = GLES20.glGetUniformLocation(glProgramId, "bgTexture");
        bgCoordLocation = GLES20.glGetAttribLocation(glProgramId, "bgCoordinate");
    }

    /**
     * Sends the mode before the colour uniforms on each draw, so a colour or mode change takes
     * effect on the next frame.
     */
    @Override
    public void onDrawStart() {
        super.onDrawStart();
        uploadMode();
        uploadUniforms();
    }


    /**
     * The program is made current before the queued tasks run, so any background upload from
     * setBackgroundBitmap is done before the initialized and texture checks.
     */
    @Override
    public void drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(glProgramId);

        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }

        // Skips all binding and drawing when there is no input frame.
        if (textureId == -1) return;

        onDrawArraysPre();

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);


        // Outside bitmap mode a leftover background texture is deleted on each frame. In bitmap
        // mode it is bound only when a valid id exists.
        if (colorMode != 1) {
            releaseBackgroundTexture();

        } else if (PathUtils.isValidId(backgroundImageTexture)) {

            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(bgCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(bgCoordLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundImageTexture);
            GLES20.glUniform1i(bgTextureLocation, 3);
        }


        // Without a valid mask the segmentTexture sampler is not bound by this call.
        if (PathUtils.isValidId(getMaskTexture())) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(segmentCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(segmentCoordLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getMaskTexture());
            GLES20.glUniform1i(segmentTextureLocation, 2);
        }


        if (textureId != -1) {
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);

        }


        // Four vertices as a triangle strip draw the single full quad described by vertexBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Every attribute array and texture unit used above is disabled or unbound afterwards, so
        // the next filter in the chain starts from a neutral state.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);

        GLES20.glDisableVertexAttribArray(segmentCoordLocation);
        GLES20.glDisableVertexAttribArray(bgCoordLocation);


        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    }

    /**
     * Holds the GL id of the uploaded background bitmap. It is set to -1 once the texture has been
     * released.
     */
    private int backgroundImageTexture;


    @Override
    public void release() {
        super.release();
    }


}
