/*
 * Applies a masked sharpen: each pixel is weighted against its four neighbours one texel away. The
 * sharpening strength is blended between a base value and a mask value by the alpha of a separate
 * mask texture. The vertex shader turns sharpness and sharpnessMask into center and edge weights
 * and computes the neighbour coordinates, and the fragment shader mixes the two weight sets per
 * pixel. onOutputSizeChanged supplies the texel step, onInit finds the locations, onInitialized
 * pushes the stored sharpness, and onDrawArraysPre binds the mask texture and coordinates before
 * each draw.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;
import app.gl.Rotation;
import app.gl.TextureRotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MaskedSharpenFilter extends BaseFilter {
    /**
     * With sharp = sharpness / 100, the center weight 1 + 4 * sharp minus four edge weights of
     * sharp sums to 1, so flat areas keep their color; sharpness 50 gives 3 times the center minus
     * 0.5 times each neighbour. Neighbour offsets come from the image coordinates only, and the
     * mask coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinateMask;\n" +
            "\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "uniform float sharpness;\n" +
            "uniform float sharpnessMask;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinateMask;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate; \n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "varying float centerMultiplierMask;\n" +
            "varying float edgeMultiplierMask;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    \n" +
            "    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "    \n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinateMask = inputTextureCoordinateMask.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;     \n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    \n" +
            "    mediump float sharp = sharpness / 100.0;\n" +
            "    centerMultiplier = 1.0 + 4.0 * sharp;\n" +
            "    edgeMultiplier = sharp;\n" +
            "    mediump float sharpMask = sharpnessMask / 100.0;\n" +
            "    centerMultiplierMask = 1.0 + 4.0 * sharpMask;\n" +
            "    edgeMultiplierMask = sharpMask;\n" +
            "}";

    /**
     * The base and mask weights are mixed by the mask alpha; with alpha 0.5, sharpness 0 and
     * sharpnessMask 100, center = 0.5 * 1 + 0.5 * 5 = 3 and edge = 0.5 * 0 + 0.5 * 1 = 0.5. The
     * output alpha is read from the bottom neighbour sample.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinateMask;\n" +
            "varying highp vec2 leftTextureCoordinate;\n" +
            "varying highp vec2 rightTextureCoordinate; \n" +
            "varying highp vec2 topTextureCoordinate;\n" +
            "varying highp vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying highp float centerMultiplier;\n" +
            "varying highp float edgeMultiplier;\n" +
            "varying highp float centerMultiplierMask;\n" +
            "varying highp float edgeMultiplierMask;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTextureMask;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "    mediump vec4 textureColorMask = texture2D(inputImageTextureMask, textureCoordinateMask);\n" +
            "    mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n" +
            "    mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n" +
            "    mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n" +
            "    mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n" +
            "\n" +
            "    highp float center = (1.0 - textureColorMask.a) * centerMultiplier + textureColorMask.a * centerMultiplierMask;\n" +
            "    highp float edge = (1.0 - textureColorMask.a) * edgeMultiplier + textureColorMask.a * edgeMultiplierMask;\n" +
            "    gl_FragColor = vec4((textureColor * center - (leftTextureColor * edge + rightTextureColor * edge + topTextureColor * edge + bottomTextureColor * edge)), texture2D(inputImageTexture, bottomTextureCoordinate).w);\n" +
            "}";

    /**
     * Locations are filled by onInit; the two factor uniforms receive the texel size from
     * onOutputSizeChanged.
     */
    private int sharpnessLocation;
    private int sharpnessMaskLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;

    private float sharpness;
    private float sharpnessMask;
    /**
     * Mask texture handle, which stays -1 until setTextureId is called.
     */
    int textureId = -1;

    int maskCoordLocation;
    int maskTextureLocation;

    ByteBuffer textureCoordBuffer;

    /**
     * Zero for both values gives weights 1 and 0, so the image passes through unsharpened.
     */
    public MaskedSharpenFilter() {
        this(0.0f, 0.0f);
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Packs four (x, y) pairs into a 32-byte direct native-order buffer; more than eight floats
     * would overflow it, and each call replaces the stored buffer.
     */
    public void updateTextureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureCords = TextureRotation.getRotatedCoords(rotation, flipHorizontal, flipVertical);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(textureCords);
        floatBuffer.flip();
        this.textureCoordBuffer = byteBuffer;
    }

    /**
     * Only stores the values, since the uniform locations are not known until onInit;
     * onInitialized sends them.
     */
    public MaskedSharpenFilter(final float sharpness, final float sharpnessMask) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        updateTextureCoordinates(Rotation.NORMAL, false, false);
        this.sharpness = sharpness;
        this.sharpnessMask = sharpnessMask;
    }

    /**
     * Before onInit the locations are still 0, which is why onInitialized calls this again with
     * the stored fields.
     */
    public void setSharpness(float sharpness, float sharpnessMask) {
        this.sharpness = sharpness;
        this.sharpnessMask = sharpnessMask;
        setFloat(sharpnessLocation, this.sharpness);
        setFloat(sharpnessMaskLocation, this.sharpnessMask);
    }

    @Override
    protected void onDrawArraysPre() {
        // Binds the mask from setTextureId on unit 3 and rewinds the coordinate buffer before
        // pointing the attribute at tightly packed float pairs.
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
        // The mask texture is bound to texture unit 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(maskTextureLocation, 3);

        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(maskCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
    }

    @Override
    public void onInit() {
        // Lookups use getProgram, so they follow super.onInit; the mask attribute and sampler
        // locations are found alongside the sharpen uniforms.
        super.onInit();
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        sharpnessMaskLocation = GLES20.glGetUniformLocation(getProgram(), "sharpnessMask");

        maskCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinateMask");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the stored sharpness pair, including any values given to the constructor.
        setSharpness(sharpness, sharpnessMask);
    }

    /**
     * Sets the step to one texel in texture coordinates, so a width of 1080 gives about 0.000926
     * and the left and right samples land on the adjacent pixels.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(imageWidthFactorLocation, 1.0f / width);
        setFloat(imageHeightFactorLocation, 1.0f / height);
    }
}
