/*
 * Applies a masked shadows and highlights pass: a fragment shader lifts or lowers the dark and
 * bright tones of each pixel. The shadow and highlight amounts are each blended between a base
 * value and a mask value by the alpha of a separate mask texture. setShadows and setHighlights
 * store their values and push them through setFloat with locations found in onInit, and
 * onInitialized resends the stored values. onDrawArraysPre binds the mask texture from
 * setTextureId on unit 3 and supplies the mask coordinates built by updateTextureCoordinates.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;
import app.gl.Rotation;
import app.gl.TextureRotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MaskedShadowHighlightFilter extends BaseFilter {
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinateMask;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinateMask;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinateMask = inputTextureCoordinateMask.xy;\n" +
            "}";

    /**
     * Each pair holds the base value and the value used where the mask alpha is 1, kept so that
     * onInitialized can resend them.
     */
    private int shadowsLocation;
    private float shadows;
    private int shadowsMaskLocation;
    private float shadowsMask;

    private int highlightsLocation;
    private float highlights;
    private int highlightsMaskLocation;
    private float highlightsMask;

    /**
     * Mask texture handle, which stays -1 until setTextureId is called, plus the mask attribute
     * and sampler locations and the coordinate buffer.
     */
    int textureId = -1;
    int maskCoordLocation;
    int maskTextureLocation;
    ByteBuffer textureCoordBuffer;

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Packs four (x, y) pairs into a 32-byte direct native-order buffer; an array longer than
     * eight floats overflows it, and each call replaces the stored buffer.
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
     * Luminance here is 0.3 * (r + g + b). With s = 0 and h = 0, the terms reduce to -0.76 L
     * squared and -0.4 (1 - L) squared, which both clamp to 0, so the pixel is unchanged. For L =
     * 0.25 and s = 100, shadow = 0.5 - 0.76 * 0.25 - 0.25 = 0.06, and the color is scaled by (0.25
     * + 0.06) / 0.25 = 1.24, which keeps the channel ratios. Negative values use mirrored curves
     * clamped to [-1, 0].
     */
    public MaskedShadowHighlightFilter() {
        super(VERTEX_SHADER,
                "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D inputImageTextureMask;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "varying highp vec2 textureCoordinateMask;\n" +
                        " \n" +
                        "uniform mediump float shadows;\n" +
                        "uniform mediump float highlights;\n" +
                        "uniform mediump float shadowsMask;\n" +
                        "uniform mediump float highlightsMask;\n" +
                        "\n" +
                        "const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    lowp vec4 sourceMask = texture2D(inputImageTextureMask, textureCoordinateMask);\n" +
                        "    mediump float luminance = dot(source.rgb, luminanceWeighting);\n" +
                        "    \n" +
                        "    mediump float s =(1.0 - sourceMask.a) * shadows +  sourceMask.a * shadowsMask;\n" +
                        "    mediump float shadow = s >= 0.0 ? clamp((pow(luminance, 1.0/(s/100.0+1.0)) + (-0.76)*pow(luminance, 2.0/(s/100.0+1.0))) - luminance, 0.0, 1.0) : clamp(( -pow(luminance, 1.0/(-s/100.0+1.0)) - (-0.76)*pow(luminance, 2.0/(-s/100.0+1.0))) + luminance, -1.0, 0.0);\n" +
                        "    mediump float h = (1.0 - sourceMask.a) * highlights + sourceMask.a * highlightsMask;\n" +
                        "    mediump float highlight = h >= 0.0 ? clamp((-1.0 + (pow(1.0-luminance, 1.0/(1.0+h/100.0)) + (-0.4)*pow(1.0-luminance, 2.0/(1.0+h/100.0)))) + luminance, 0.0, 1.0) : clamp((1.0 - (pow(1.0-luminance, 1.0/(1.0-h/100.0)) + (-0.4)*pow(1.0-luminance, 2.0/(1.0-h/100.0)))) - luminance, -1.0, 0.0);\n" +
                        "    \n" +
                        "    lowp vec3 result = vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((source.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0));\n" +
                        "    gl_FragColor = vec4(result.rgb, source.a);\n" +
                        "}");
        // Default unrotated mask coordinates, so onDrawArraysPre always has a buffer.
        updateTextureCoordinates(Rotation.NORMAL, false, false);
    }

    /**
     * Before onInit the locations are 0, so onInitialized repeats this with the stored fields.
     */
    public void setHighlights(float highlights, float highlightsMask) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
        this.highlightsMask = highlightsMask;
        setFloat(highlightsMaskLocation, highlightsMask);
    }

    public void setShadows(float shadows, float shadowsMask) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
        this.shadowsMask = shadowsMask;
        setFloat(shadowsMaskLocation, shadowsMask);
    }

    @Override
    protected void onDrawArraysPre() {
        // Enables the mask attribute, binds the setTextureId texture, and rewinds the buffer
        // before pointing the attribute at tightly packed float pairs.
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
        super.onInit();
        // These lookups use getProgram, so they must follow super.onInit.
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
        shadowsMaskLocation = GLES20.glGetUniformLocation(getProgram(), "shadowsMask");
        highlightsMaskLocation = GLES20.glGetUniformLocation(getProgram(), "highlightsMask");
        maskCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinateMask");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
    }

    @Override
    public void onInitialized() {
        // Resends the stored shadow and highlight pairs now that their locations exist.
        super.onInitialized();
        setShadows(shadows, shadowsMask);
        setHighlights(highlights, highlightsMask);
    }
}
