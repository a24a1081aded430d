package app.assets;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Helpers for frames decoded by MediaCodec.
 */
public class ImageUtils {

    /**
     * Copies a YUV_420_888 image into one NV21 buffer (Y plane, then interleaved V/U), the layout
     * the engine reads. Returns null for other formats.
     */
    public static byte[] imageToBytes(Image image) {
        if (image == null || image.getFormat() != ImageFormat.YUV_420_888) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out[offset++] = y.get(row * yRowStride + col * yPixelStride);
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                out[offset++] = v.get(index);
                out[offset++] = u.get(index);
            }
        }
        return out;
    }

    /**
     * Asks the decoder for flexible YUV output (so frames can be read as Images) when the codec
     * offers it.
     */
    public static void requestFlexibleYuv(MediaFormat format, MediaCodecInfo.CodecCapabilities capabilities, String mimeType) {
        if (format == null || capabilities == null) {
            return;
        }
        for (int colorFormat : capabilities.colorFormats) {
            if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                return;
            }
        }
    }
}
