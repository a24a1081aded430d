/*
 * Sharpens the whole image with a five-tap kernel. The vertex shader computes the coordinates one
 * texel left, right, above and below, plus two weights from the sharpness uniform. The fragment
 * shader subtracts the weighted neighbours from the weighted centre. onInit looks up the three
 * uniform locations, onInitialized loads the stored sharpness, and onOutputSizeChanged sets the
 * texel step from the output size.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;

/**
 * Global sharpening: the unmasked form of MaskedSharpenFilter. Sharpness is the raw slider value;
 * 0 passes the image through.
 */
public class SharpenShader extends BaseFilter {
    /**
     * sharp = sharpness/100 gives a centre weight of 1+4·sharp and a neighbour weight of sharp;
     * these sum to 1, so flat areas keep their value. At sharpness 50, a centre of 0.6 among
     * neighbours of 0.5 becomes 3·0.6 − 0.5·2.0 = 0.8, while a flat 0.5 stays 0.5. At 0 the
     * weights are 1 and 0.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "uniform float sharpness;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying float centerMultiplier;\n" +
            "varying float edgeMultiplier;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    mediump vec2 widthStep = vec2(imageWidthFactor, 0.0);\n" +
            "    mediump vec2 heightStep = vec2(0.0, imageHeightFactor);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;\n" +
            "    rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;\n" +
            "    topTextureCoordinate = inputTextureCoordinate.xy + heightStep;\n" +
            "    bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;\n" +
            "    mediump float sharp = sharpness / 100.0;\n" +
            "    centerMultiplier = 1.0 + 4.0 * sharp;\n" +
            "    edgeMultiplier = sharp;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 leftTextureCoordinate;\n" +
            "varying highp vec2 rightTextureCoordinate;\n" +
            "varying highp vec2 topTextureCoordinate;\n" +
            "varying highp vec2 bottomTextureCoordinate;\n" +
            "\n" +
            "varying highp float centerMultiplier;\n" +
            "varying highp float edgeMultiplier;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 centerColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;\n" +
            "    mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;\n" +
            "    mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;\n" +
            "    mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n" +
            "    gl_FragColor = vec4((centerColor.rgb * centerMultiplier - (leftTextureColor + rightTextureColor + topTextureColor + bottomTextureColor) * edgeMultiplier), centerColor.a);\n" +
            "}";

    private int sharpnessLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    /**
     * Kept so onInitialized can reload the last value set into the program.
     */
    private float sharpness;

    public SharpenShader() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, sharpness);
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSharpness(sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One texel in texture coordinates: for a 1080-wide output the step is 1/1080. Until this
        // runs, the factors keep GL's default of 0, so every neighbour samples the centre and the
        // weights, summing to 1, return the input unchanged.
        setFloat(imageWidthFactorLocation, 1.0f / width);
        setFloat(imageHeightFactorLocation, 1.0f / height);
    }
}
