/*
 * Blurs with five samples, the pixel and its four axial neighbours, each weighted 0.2, so the
 * weights sum to 1 and overall brightness is kept. The neighbour offset is held in the texelStep
 * uniform. It depends on both the blur amount and the output size, so it is recomputed whenever
 * either changes, and only once a size is known.
 */
package filter;

import android.opengl.GLES20;

/**
 * Softens the image: each pixel is averaged with its four neighbours at a distance of blur
 * times the texel size; a blur of 0 leaves the image unchanged.
 */
public class BlurFilter extends BaseFilter {
    public static final String BLUR_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelStep;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(texelStep.x, 0.0)) * 0.2;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(texelStep.x, 0.0)) * 0.2;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelStep.y)) * 0.2;\n" +
            "    sum += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelStep.y)) * 0.2;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    private float blur;
    private int texelStepLocation;

    public BlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        // The location can only be looked up after the program is linked; setBlur sends texelStep
        // through it.
        texelStepLocation = GLES20.glGetUniformLocation(glProgramId, "texelStep");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The texel step is blur divided by the size, so it goes stale on resize; for example,
        // blur 2 at 1000x500 gives a step of (0.002, 0.004).
        setBlur(blur);
    }

    public void setBlur(float blur) {
        this.blur = blur;
        // Before any size is set this skips the division by zero; the blur is still stored and
        // applied by the next onOutputSizeChanged.
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2(texelStepLocation, new float[]{blur / outputWidth, blur / outputHeight});
        }
    }
}
