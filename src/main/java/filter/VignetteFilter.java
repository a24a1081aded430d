/*
 * Blends each pixel toward a colour by its distance from a centre, measured in texture
 * coordinates, so on a non-square output the ramp is stretched into an ellipse. All four uniforms
 * are cached in fields with defaults (a black vignette centred at 0.5, 0.5, with start 0.3 and end
 * 0.75) and are sent again in onInitialized once their locations exist.
 */
package filter;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Darkens (or tints) the image toward its edges: pixels nearer to center than start keep their
 * colour, pixels farther than end take the vignette colour, with a smooth ramp between.
 */
public class VignetteFilter extends BaseFilter {
    public static final String VIGNETTE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 vignetteCenter;\n" +
            "uniform lowp vec3 vignetteColor;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float d = distance(textureCoordinate, vignetteCenter);\n" +
            "    lowp float amount = clamp((d - vignetteStart) / max(vignetteEnd - vignetteStart, 0.0001), 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vignetteColor, amount), color.a);\n" +
            "}";

    private PointF center = new PointF(0.5f, 0.5f);
    private float[] color = new float[]{0.0f, 0.0f, 0.0f};
    private float start = 0.3f;
    private float end = 0.75f;
    private int centerLocation, colorLocation, startLocation, endLocation;

    public VignetteFilter() {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_FRAGMENT_SHADER);
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        centerLocation = GLES20.glGetUniformLocation(glProgramId, "vignetteCenter");
        colorLocation = GLES20.glGetUniformLocation(glProgramId, "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(glProgramId, "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(glProgramId, "vignetteEnd");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The setters are replayed here because the stored values may have been set before the
        // locations were looked up.
        setCenter(center);
        setColor(color);
        setStart(start);
        setEnd(end);
    }

    public void setCenter(PointF center) {
        // Keeps the caller's PointF itself; later changes to that object are not sent until
        // setCenter runs again.
        this.center = center;
        setFloatVec2(centerLocation, new float[]{center.x, center.y});
    }

    /**
     * color holds red, green and blue from 0 to 1.
     */
    public void setColor(final float[] color) {
        this.color = color;
        // Deferred to the draw thread, with ifNeedInit first so the program exists; the array is
        // read when the task runs, so edits made to it before then are what gets sent.
        runOnDraw(() -> {
            ifNeedInit();
            GLES20.glUniform3f(colorLocation, color[0], color[1], color[2]);
        });
    }

    public void setStart(float start) {
        // No check ties start to end.
        this.start = start;
        setFloat(startLocation, start);
    }

    public void setEnd(float end) {
        this.end = end;
        setFloat(endLocation, end);
    }
}
