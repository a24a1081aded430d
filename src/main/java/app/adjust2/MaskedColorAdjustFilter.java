/*
 * Builds a GPU color-adjustment pass that applies brightness, exposure, contrast, vibrance,
 * saturation, white balance (temperature and tint) and fade to each pixel, in that order. Each of
 * these settings is blended per pixel between a base value and a second mask value by the alpha of
 * a separate mask texture. Each setter stores both values in fields and forwards them to setFloat
 * using uniform locations that onInit looks up, and onInitialized then replays the stored values.
 * Before every draw, onDrawArraysPre binds the mask texture from setTextureId and feeds in the
 * mask coordinates built by updateTextureCoordinates.
 */
package app.adjust2;

import android.opengl.GLES20;

import filter.BaseFilter;
import app.gl.Rotation;
import app.gl.TextureRotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MaskedColorAdjustFilter extends BaseFilter {
    /**
     * Passes the image and mask texture coordinates through as separate varyings, so the mask is
     * sampled with its own orientation from updateTextureCoordinates.
     */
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
     * Every parameter is mixed per pixel as (1 - a) * base + a * mask, where a is the mask texel's
     * alpha; with a = 0.25, brightness 40 and brightnessMask 200 give bri = 0.75 * 0.1 + 0.25 *
     * 0.5 = 0.2. Brightness / 400 is added to the color, exposure / 200 is used as a power of two
     * (200 doubles the color), contrast scales around 0.5 by 1 + contrast / 200 (100 turns 0.7
     * into 0.8), and saturation mixes from grey by 1 + saturation / 100, so -100 gives greyscale.
     */
    private static final String FRAGMENT_SHADER = "" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinateMask;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTextureMask;\n" +
            " \n" +
            " uniform lowp float brightness;\n" +
            " uniform highp float exposure;\n" +
            " uniform lowp float contrast;\n" +
            " uniform lowp float vibrance;\n" +
            " uniform lowp float saturation;\n" +
            " uniform lowp float temperature;\n" +
            " uniform lowp float tint;\n" +
            " uniform highp float fade;\n" +
            " uniform lowp float brightnessMask;\n" +
            " uniform highp float exposureMask;\n" +
            " uniform lowp float contrastMask;\n" +
            " uniform lowp float vibranceMask;\n" +
            " uniform lowp float saturationMask;\n" +
            " uniform lowp float temperatureMask;\n" +
            " uniform lowp float tintMask;\n" +
            " uniform highp float fadeMask;\n" +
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
            "    mediump vec4 textureColorMask = texture2D(inputImageTextureMask, textureCoordinateMask);    \n" +
            "    //brightness\n" +
            "    lowp float bri = (1.0 - textureColorMask.a) * (brightness / 400.0) + textureColorMask.a * (brightnessMask / 400.0);\n" +
            "    highp vec4 brightnessColor = vec4((textureColor.rgb + vec3(bri)), textureColor.w);\n" +
            "    \n" +
            "    //Exposure\n" +
            "    highp float ex = (1.0 - textureColorMask.a) * (exposure / 200.0) + textureColorMask.a * (exposureMask / 200.0);\n" +
            "    highp vec4 exposureColor = vec4(brightnessColor.rgb * pow(2.0, ex), textureColor.w);\n" +
            "    \n" +
            "    //Contrast\n" +
            "    lowp float cont = (1.0 - textureColorMask.a) * (1.0 + 1.0 * contrast / 200.0) + textureColorMask.a * (1.0 + 1.0 * contrastMask / 200.0);\n" +
            "    highp vec4 contrastColor = vec4(((exposureColor.rgb - vec3(0.5)) * cont + vec3(0.5)), exposureColor.w);\n" +
            "    \n" +
            "    //Vibrance\n" +
            "    lowp float average = (contrastColor.r + contrastColor.g + contrastColor.b) / 3.0;\n" +
            "    lowp float mx = max(contrastColor.r, max(contrastColor.g, contrastColor.b));\n" +
            "    lowp float v = (1.0 - textureColorMask.a) * (vibrance / 100.0) + textureColorMask.a * (vibranceMask / 100.0);\n" +
            "    lowp float amt = (mx - average) * (-v * 3.0);\n" +
            "    contrastColor.rgb = mix(contrastColor.rgb, vec3(mx), amt);\n" +
            "    \n" +
            "    //Saturance\n" +
            "    lowp float luminance = dot(contrastColor.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    lowp float sa = (1.0 - textureColorMask.a) * (1.0 + saturation / 100.0) + textureColorMask.a * (1.0 + saturationMask / 100.0);\n" +
            "    highp vec4 saturationColor = vec4(mix(greyScaleColor, contrastColor.rgb, sa), contrastColor.w);\n" +
            "    \n" +
            "    //WhiteBlance (Warmth & Tint)\n" +
            "    mediump vec3 yiq = RGBtoYIQ * saturationColor.rgb; //adjusting tint\n" +
            "    lowp float tin = (1.0 - textureColorMask.a) * (tint / 100.0) + textureColorMask.a * (tintMask / 100.0);\n" +
            "    lowp float temp = (1.0 - textureColorMask.a) * (temperature < 0.0 ? 0.006 * temperature : 0.0027 * temperature) + textureColorMask.a * (temperatureMask < 0.0 ? 0.006 * temperatureMask : 0.0027 * temperatureMask);\n" +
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
            "    highp float fa = (1.0 - textureColorMask.a) * fade/250.0 + textureColorMask.a * fadeMask/250.0;\n" +
            "    highp vec4 fadeColorSource = vec4(0.5,0.5,0.5,fa);\n" +
            "    \n" +
            "    highp vec4 fadeColor = vec4(fadeColorSource.r * fadeColorSource.a + whiteBalanceColor.r * (1.0-fadeColorSource.a),\n" +
            "                                fadeColorSource.g * fadeColorSource.a + whiteBalanceColor.g * (1.0-fadeColorSource.a),\n" +
            "                                fadeColorSource.b * fadeColorSource.a + whiteBalanceColor.b * (1.0-fadeColorSource.a),\n" +
            "                                whiteBalanceColor.a);\n" +
            "    \n" +
            "    gl_FragColor = fadeColor;\n" +
            " }\n";

    /**
     * Mask texture handle bound in onDrawArraysPre; it stays -1 until setTextureId is called.
     */
    int textureId = -1;

    /**
     * Each adjustment keeps its uniform location, filled by onInit, and the last value set, so
     * onInitialized can resend it; the Mask twin is the value used where the mask alpha is 1.
     */
    private int brightnessLocation;
    private float brightness;
    private int brightnessMaskLocation;
    private float brightnessMask;

    private int exposureLocation;
    private float exposure;
    private int exposureMaskLocation;
    private float exposureMask;

    private int contrastLocation;
    private float contrast;
    private int contrastMaskLocation;
    private float contrastMask;

    /**
     * In the shader, v = vibrance / 100 gives amt = (mx - average) * (-3v), and each channel is
     * mixed toward the pixel's largest channel by amt. For (0.6, 0.3, 0.3) and vibrance 50, amt =
     * 0.2 * -1.5 = -0.3, so the two 0.3 channels drop to 0.21 while grey pixels (mx equal to
     * average) stay unchanged.
     */
    private int vibranceLocation;
    private float vibrance;
    private int vibranceMaskLocation;
    private float vibranceMask;

    private int saturationLocation;
    private float saturation;
    private int saturationMaskLocation;
    private float saturationMask;

    /**
     * The shader scales negative temperatures by 0.006 and positive ones by 0.0027, then mixes the
     * color toward an overlay blend with warmFilter by that weight; 100 gives a weight of 0.27,
     * and -100 gives -0.6, which moves the color away from the warm overlay.
     */
    private int temperatureLocation;
    private float temperature;
    private int temperatureMaskLocation;
    private float temperatureMask;

    /**
     * Tint / 100 shifts the third YIQ component by tin * 0.05226, clamped to plus or minus 0.5226,
     * before the color is converted back to RGB; tint 100 adds about 0.052.
     */
    private int tintLocation;
    private float tint;
    private int tintMaskLocation;
    private float tintMask;

    /**
     * Fade / 250 is the weight of a blend toward mid grey 0.5, so fade 125 moves each channel
     * halfway to 0.5; the alpha is kept from the input.
     */
    private int fadeLocation;
    private float fade;
    private int fadeMaskLocation;
    private float fadeMask;

    /**
     * Sampler uniform and attribute locations for the mask, plus the buffer holding four (x, y)
     * mask coordinate pairs.
     */
    int maskTextureLocation;
    int maskCoordLocation;
    ByteBuffer textureCoordBuffer;

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Installs unrotated, unflipped mask coordinates so that onDrawArraysPre has a buffer even if
     * updateTextureCoordinates is never called.
     */
    public MaskedColorAdjustFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        updateTextureCoordinates(Rotation.NORMAL, false, false);
    }

    /**
     * Before onInit runs, the location fields are still 0, which is why onInitialized calls every
     * setter again with the stored fields.
     */
    public void setBrightness(float brightness, float maskBrightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);

        this.brightnessMask = maskBrightness;
        setFloat(brightnessMaskLocation, maskBrightness);
    }

    public void setContrast(float contrast, float maskContrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);

        this.contrastMask = maskContrast;
        setFloat(contrastMaskLocation, maskContrast);
    }

    public void setExposure(float exposure, float maskExposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);

        this.exposureMask = maskExposure;
        setFloat(exposureMaskLocation, maskExposure);
    }

    public void setFade(float fade, float maskFade) {
        this.fade = fade;
        setFloat(fadeLocation, fade);

        this.fadeMask = maskFade;
        setFloat(fadeMaskLocation, maskFade);
    }

    /**
     * Allocates a direct native-order buffer of 32 bytes, which is eight floats or four (x, y)
     * pairs; an array from getRotatedCoords longer than eight floats makes put throw
     * BufferOverflowException. The float view keeps its own position, so the byte buffer that is
     * stored stays at position 0, and each call replaces the buffer rather than refilling it.
     */
    public void updateTextureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureCords = TextureRotation.getRotatedCoords(rotation, flipHorizontal, flipVertical);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(textureCords);
        floatBuffer.flip();
        this.textureCoordBuffer = byteBuffer;
    }

    public void setSaturation(float saturation, float maskSaturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);

        saturationMask = maskSaturation;
        setFloat(saturationMaskLocation, maskSaturation);
    }

    public void setTemperature(float temperature, float maskTemperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, temperature);

        this.temperatureMask = maskTemperature;
        setFloat(temperatureMaskLocation, maskTemperature);
    }

    public void setTint(float tint, float maskTint) {
        this.tint = tint;
        setFloat(tintLocation, tint);

        this.tintMask = maskTint;
        setFloat(tintMaskLocation, maskTint);
    }

    public void setVibrance(float vibrance, float maskVibrance) {
        this.vibrance = vibrance;
        setFloat(vibranceLocation, vibrance);

        this.vibranceMask = maskVibrance;
        setFloat(vibranceMaskLocation, maskVibrance);
    }

    /**
     * Runs before each draw so that the mask attribute and texture are in place for this program.
     */
    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
        // The mask texture is bound to texture unit 3.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Whatever texture setTextureId supplied is bound here, and the sampler uniform is pointed
        // at the same unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(maskTextureLocation, 3);

        // Rewinds before handing over the buffer, because the pointer reads from the buffer's
        // current position; size 2 with stride 0 means tightly packed float pairs.
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(maskCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);

    }

    /**
     * The lookups use getProgram, so they run after super.onInit; this covers sixteen adjustment
     * uniforms plus the mask sampler and attribute.
     */
    @Override
    public void onInit() {
        super.onInit();

        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        vibranceLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
        fadeLocation = GLES20.glGetUniformLocation(getProgram(), "fade");

        brightnessMaskLocation = GLES20.glGetUniformLocation(getProgram(), "brightnessMask");
        exposureMaskLocation = GLES20.glGetUniformLocation(getProgram(), "exposureMask");
        contrastMaskLocation = GLES20.glGetUniformLocation(getProgram(), "contrastMask");
        vibranceMaskLocation = GLES20.glGetUniformLocation(getProgram(), "vibranceMask");
        saturationMaskLocation = GLES20.glGetUniformLocation(getProgram(), "saturationMask");
        temperatureMaskLocation = GLES20.glGetUniformLocation(getProgram(), "temperatureMask");
        tintMaskLocation = GLES20.glGetUniformLocation(getProgram(), "tintMask");
        fadeMaskLocation = GLES20.glGetUniformLocation(getProgram(), "fadeMask");

        maskCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinateMask");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        GLES20.glEnableVertexAttribArray(maskCoordLocation);
    }

    /**
     * Resends every stored pair now that the locations are known; each setter writes its own two
     * uniforms, so the order among them has no effect.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(exposure, exposureMask);
        setBrightness(brightness, brightnessMask);
        setContrast(contrast, contrastMask);
        setVibrance(vibrance, vibranceMask);
        setSaturation(saturation, saturationMask);
        setTemperature(temperature, temperatureMask);
        setTint(tint, tintMask);
        setFade(fade, fadeMask);
    }

}
