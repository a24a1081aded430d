/*
 * Rotates each pixel's RGB vector about the grey diagonal by hueAngle using Rodrigues' rotation
 * formula, then clamps to 0..1 and keeps alpha. The angle is stored in degrees and sent again in
 * onInitialized, so a value set before the program is ready still reaches it.
 */
package filter;

import android.opengl.GLES20;

/**
 * Turns the hue of every pixel by an angle in degrees (rotation of the colour about the grey
 * axis); 0 leaves the image unchanged.
 */
public class HueFilter extends BaseFilter {
    public static final String HUE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float hueAngle;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec3 axis = vec3(0.57735);\n" +
            "    highp float c = cos(hueAngle);\n" +
            "    highp float s = sin(hueAngle);\n" +
            "    highp vec3 rgb = color.rgb * c + cross(axis, color.rgb) * s + axis * dot(axis, color.rgb) * (1.0 - c);\n" +
            "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n" +
            "}";

    private float hue;
    private int hueLocation;

    public HueFilter() {
        super(NO_FILTER_VERTEX_SHADER, HUE_FRAGMENT_SHADER);
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        hueLocation = GLES20.glGetUniformLocation(glProgramId, "hueAngle");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setHue(hue);
    }

    public void setHue(float degrees) {
        hue = degrees;
        // Reduced modulo 360 before conversion: 450 becomes 90, or about 1.5708 radians, and -90
        // stays negative, about -1.5708.
        setFloat(hueLocation, (float) Math.toRadians(degrees % 360));
    }
}
