/*
 * Applies shadows and highlights to the whole image in one fragment pass. Each value sets a
 * uniform that the shader turns into a luminance offset, and each pixel's colour is rescaled so
 * its luminance becomes the old one plus both offsets. The setters keep the last values so
 * onInitialized can load them into the program through the uniform locations that onInit looks up.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;

/**
 * Global shadows/highlights: the unmasked form of MaskedShadowHighlightFilter. Values are the raw
 * slider values (-100..100); 0 leaves the image unchanged.
 */
public class HighlightShadowShader extends BaseFilter {
    /**
     * Shadows bend luminance with an exponent of 1/(1+|s|/100) and act on dark tones; highlights
     * do the same on 1-luminance. At 0 both offsets clamp to 0, because -0.76·l² and -0.4·(1-l)²
     * are never positive, so the pixel keeps its colour. With s=100 and luminance 0.25: 0.5 -
     * 0.76·0.25 - 0.25 = 0.06 brighter; s=-100 gives -0.06.
     */
    private static final String FRAGMENT_SHADER = "" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform mediump float shadows;\n" +
            "uniform mediump float highlights;\n" +
            "\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump float luminance = dot(source.rgb, luminanceWeighting);\n" +
            "    mediump float s = shadows;\n" +
            "    mediump float shadow = s >= 0.0 ? clamp((pow(luminance, 1.0/(s/100.0+1.0)) + (-0.76)*pow(luminance, 2.0/(s/100.0+1.0))) - luminance, 0.0, 1.0) : clamp(( -pow(luminance, 1.0/(-s/100.0+1.0)) - (-0.76)*pow(luminance, 2.0/(-s/100.0+1.0))) + luminance, -1.0, 0.0);\n" +
            "    mediump float h = highlights;\n" +
            "    mediump float highlight = h >= 0.0 ? clamp((-1.0 + (pow(1.0-luminance, 1.0/(1.0+h/100.0)) + (-0.4)*pow(1.0-luminance, 2.0/(1.0+h/100.0)))) + luminance, 0.0, 1.0) : clamp((1.0 - (pow(1.0-luminance, 1.0/(1.0-h/100.0)) + (-0.4)*pow(1.0-luminance, 2.0/(1.0-h/100.0)))) - luminance, -1.0, 0.0);\n" +
            "    lowp vec3 result = (luminance + shadow + highlight) * (source.rgb / luminance);\n" +
            "    gl_FragColor = vec4(result.rgb, source.a);\n" +
            "}";

    private int shadowsLocation;
    private int highlightsLocation;
    private float shadows;
    private float highlights;

    public HighlightShadowShader() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
        setFloat(shadowsLocation, shadows);
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
        setFloat(highlightsLocation, highlights);
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowsLocation = GLES20.glGetUniformLocation(getProgram(), "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(getProgram(), "highlights");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setShadows(shadows);
        setHighlights(highlights);
    }
}
