/*
 * Brightens or darkens an image in place by a fixed offset. setBrightness stores a clamped level,
 * and process adds the derived offset to the color bytes, leaving alpha and chroma untouched.
 * recycle resets the level, so later process calls change nothing.
 */
package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Brightness adjustment of a frame: adds the brightness (-100..100, scaled to -255..255 / 2)
 * to the luma of NV21/NV12 frames and to each color channel of RGBA/BGR frames.
 */
public class BriContrast {

    private int m_brightness;

    public BriContrast() {
    }

    public void setBrightness(int brightness) {
        // The clamp keeps the offset below within -127..127.
        m_brightness = Math.max(-100, Math.min(100, brightness));
    }

    public boolean process(RawImage image) {
        if (image == null || image.imageData() == null) {
            return false;
        }
        if (m_brightness == 0) {
            return true;
        }
        // Integer division truncates toward zero: 100 gives 127, 50 gives 63 and -1 gives -1.
        int offset = m_brightness * 255 / 200;
        byte[] data = image.imageData();
        int w = image.imageWidth();
        int h = image.imageHeight();
        switch (image.imageFormat()) {
            case RawImage.FORMAT_NV21:
            case RawImage.FORMAT_NV12:
            case RawImage.FORMAT_GRAY:
                // Only the first w*h bytes, the luma plane, change; the NV21/NV12 chroma after it
                // keeps its values.
                for (int i = 0; i < w * h; i++) {
                    data[i] = clamp((data[i] & 0xFF) + offset);
                }
                break;
            case RawImage.FORMAT_BGR:
                for (int i = 0; i < w * h * 3; i++) {
                    data[i] = clamp((data[i] & 0xFF) + offset);
                }
                break;
            default:
                for (int i = 0; i < w * h * 4; i++) {
                    // Any other format is taken as four bytes per pixel, and every fourth byte is
                    // left as it is.
                    if ((i & 3) != 3) {
                        data[i] = clamp((data[i] & 0xFF) + offset);
                    }
                }
                break;
        }
        return true;
    }

    private static byte clamp(int v) {
        // The value saturates instead of wrapping, so 250 + 127 stays 255.
        return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
    }

    public void recycle() {
        m_brightness = 0;
    }
}
