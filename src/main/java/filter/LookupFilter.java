package filter;

import android.opengl.GLES20;

/**
 * Colour grading through a 512x512 lookup table of 8x8 tiles (64 levels per channel). Blue picks
 * the two nearest tiles, red and green the cell inside them; intensity mixes the graded colour
 * with the input (0 keeps the input, 1 gives the table's colour).
 */
public class LookupFilter extends BaseLookupFilter {
    public static final String LOOKUP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D lookupTexture;\n" +
            "uniform lowp float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    highp vec2 tile1;\n" +
            "    tile1.y = floor(floor(blue) / 8.0);\n" +
            "    tile1.x = floor(blue) - tile1.y * 8.0;\n" +
            "    highp vec2 tile2;\n" +
            "    tile2.y = floor(ceil(blue) / 8.0);\n" +
            "    tile2.x = ceil(blue) - tile2.y * 8.0;\n" +
            "    highp vec2 cell = (0.5 + color.rg * 63.0) / 512.0;\n" +
            "    lowp vec4 graded1 = texture2D(lookupTexture, tile1 * 0.125 + cell);\n" +
            "    lowp vec4 graded2 = texture2D(lookupTexture, tile2 * 0.125 + cell);\n" +
            "    lowp vec4 graded = mix(graded1, graded2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(graded.rgb, color.a), intensity);\n" +
            "}";

    private float intensity = 1.0f;
    private int intensityLocation;

    public LookupFilter() {
        super(NO_FILTER_VERTEX_SHADER, LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        intensityLocation = GLES20.glGetUniformLocation(glProgramId, "intensity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setIntensity(intensity);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLocation, intensity);
    }

    /**
     * Runs on the GL thread after a frame was drawn: unbinds the table's unit 3 so later passes
     * start from unit 0 alone.
     */
    public void onLookupDrawn() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
