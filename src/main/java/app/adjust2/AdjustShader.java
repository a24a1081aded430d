/*
 * One GL filter stage that applies eight colour adjustments in a single fragment pass: brightness,
 * exposure, contrast, vibrance, saturation, tint, temperature and fade, in that order, each step
 * feeding the next. Each setter caches its value in a float field and sends it to that uniform's
 * location. onInit looks the locations up once the program exists, and onInitialized resends every
 * cached value, so settings made before initialisation still reach the shader.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;

public class AdjustShader extends BaseFilter {


    /**
     * Passes the vertex position through and hands the texture coordinate to the fragment stage
     * unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Raw slider values are scaled inside the shader. brightness/400 is added to each channel, and
     * exposure multiplies by 2 to the power exposure/200. Contrast scales each channel's distance
     * from 0.5 by 1+contrast/200, saturation mixes from the weighted grey level by
     * 1+saturation/100, and fade blends toward 0.5 grey with weight fade/250. Alpha is taken from
     * the sampled texel and carried unchanged through every step.
     */
    private static final String FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform lowp float brightness;\n" +
            " uniform highp float exposure;\n" +
            " uniform lowp float contrast;\n" +
            " uniform lowp float vibrance;\n" +
            " uniform lowp float saturation;\n" +
            " uniform lowp float temperature;\n" +
            " uniform lowp float tint;\n" +
            " uniform highp float fade;\n" +
            "\n" +
            "\n" +
            " // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n" +
            " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            " const lowp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
            "\n" +
            " const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
            " const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    \n" +
            "    //brightness\n" +
            "    lowp float bri = brightness / 400.0;\n" +
            "    highp vec4 brightnessColor = vec4((textureColor.rgb + vec3(bri)), textureColor.w);\n" +
            "    \n" +
            "    //Exposure\n" +
            "    highp float ex = exposure / 200.0;\n" +
            "    highp vec4 exposureColor = vec4(brightnessColor.rgb * pow(2.0, ex), textureColor.w);\n" +
            "    \n" +
            "    //Contrast\n" +
            "    lowp float cont = 1.0 + 1.0 * contrast / 200.0;\n" +
            "    highp vec4 contrastColor = vec4(((exposureColor.rgb - vec3(0.5)) * cont + vec3(0.5)), exposureColor.w);\n" +
            "    \n" +
            "    //Vibrance\n" +
            "    lowp float average = (contrastColor.r + contrastColor.g + contrastColor.b) / 3.0;\n" +
            "    lowp float mx = max(contrastColor.r, max(contrastColor.g, contrastColor.b));\n" +
            "    lowp float v = vibrance / 100.0;\n" +
            "    lowp float amt = (mx - average) * (-v * 3.0);\n" +
            "    contrastColor.rgb = mix(contrastColor.rgb, vec3(mx), amt);\n" +
            "    \n" +
            "    //Saturance\n" +
            "    lowp float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    lowp float sa = 1.0 + saturation / 100.0;\n" +
            "    highp vec4 saturationColor = vec4(mix(greyScaleColor, contrastColor.rgb, sa), contrastColor.w);\n" +
            "    \n" +
            "    //WhiteBlance (Warmth & Tint)\n" +
            "    mediump vec3 yiq = RGBtoYIQ * saturationColor.rgb; //adjusting tint\n" +
            "    lowp float tin = tint / 100.0;\n" +
            "    lowp float temp = temperature < 0.0 ? 0.006 * temperature : 0.0027 * temperature;\n" +
            "    yiq.b = clamp(yiq.b + tin*0.5226*0.1, -0.5226, 0.5226);\n" +
            "    lowp vec3 rgb = YIQtoRGB * yiq;\n" +
            "\n" +
            "    lowp vec3 processed = vec3(\n" +
            "        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), //adjusting temperature\n" +
            "        (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))),\n" +
            "        (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
            "\n" +
            "    highp vec4 whiteBalanceColor = vec4(mix(rgb, processed, temp), saturationColor.a);\n" +
            "    \n" +
            "    highp vec4 fadeColorSource = vec4(0.5,0.5,0.5,fade/250.0);\n" +
            "    \n" +
            "    highp vec4 fadeColor = vec4(fadeColorSource.r * fadeColorSource.a + whiteBalanceColor.r * (1.0-fadeColorSource.a),\n" +
            "                                fadeColorSource.g * fadeColorSource.a + whiteBalanceColor.g * (1.0-fadeColorSource.a),\n" +
            "                                fadeColorSource.b * fadeColorSource.a + whiteBalanceColor.b * (1.0-fadeColorSource.a),\n" +
            "                                whiteBalanceColor.a);\n" +
            "    \n" +
            "    gl_FragColor = fadeColor;\n" +
            " }\n";


    /**
     * Uniform locations, filled by onInit; until then they hold the int default 0.
     */
    private int brightnessLocation;
    private int exposureLocation;
    private int contrastLocation;
    private int vibranceLocation;
    private int saturationLocation;
    private int temperatureLocation;
    private int tintLocation;
    private int fadeLocation;
    /**
     * Cached settings, kept so that onInitialized can resend them once the program is built.
     */
    private float brightness = 0;
    private float exposure = 0;
    private float contrast = 0;
    private float vibrance = 0;
    private float saturation = 0;
    private float temperature = 0;
    private float tint = 0;
    private float fade = 0;



    public AdjustShader() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Brightness 100 adds 0.25 to each channel, and -100 subtracts 0.25.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }

    /**
     * Exposure 200 doubles each channel (2 to the power 1), and -200 halves it.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }

    /**
     * Contrast 100 gives factor 1.5, so 0.7 becomes 0.8. Contrast -200 gives factor 0 and flattens
     * every channel to 0.5.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }

    /**
     * The amount mixed toward the brightest channel is -(max-average)*3*vibrance/100. For
     * (0.6,0.3,0.3) with vibrance 50 the amount is -0.3, so green and blue fall to 0.21 while red
     * stays 0.6. Grey pixels, where max equals average, are untouched.
     */
    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
        setFloat(vibranceLocation, vibrance);
    }

    /**
     * Saturation -100 gives mix factor 0 and a pure grey image. Saturation 100 gives factor 2,
     * pushing each channel twice as far from the grey level.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    /**
     * Temperature uses two slopes. 100 yields mix weight 0.27 toward the overlay with the warm
     * colour, while -100 yields -0.6, which extrapolates away from it.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);
    }

    /**
     * Tint 100 adds 0.05226 to the third component after the RGBtoYIQ matrix. The sum is clamped
     * to plus or minus 0.5226 before converting back.
     */
    public void setTint(float tint) {
        this.tint = tint;
        setFloat(tintLocation, tint);
    }

    /**
     * Fade 250 replaces the colour with 0.5 grey. Fade 50 gives weight 0.2, so a channel of 1.0
     * becomes 0.9.
     */
    public void setFade(float fade) {
        this.fade = fade;
        setFloat(fadeLocation, fade);
    }

    @Override
    public void onInit() {
        // super.onInit runs first so that getProgram returns the built program before the uniform
        // names are looked up.
        super.onInit();
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        vibranceLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        fadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Each setter resends its cached value now that the locations are valid. The uniforms are
        // independent, so the order of these calls does not change the result.
        setExposure(exposure);
        setBrightness(brightness);
        setContrast(contrast);
        setVibrance(vibrance);
        setSaturation(saturation);
        setTemperature(temperature);
        setTint(tint);
        setFade(fade);
    }


}
