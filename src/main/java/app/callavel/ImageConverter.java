/*
 * Turns image bytes into a YUV buffer through one lazily created APLRawImageWrap. The buffer is
 * width*height*3/2 bytes, so 640x480 gives 460800. The type code picks the conversion, an unknown
 * type returns the input unchanged, and release recycles the wrapper.
 */
package app.callavel;

import arcsoft.pssg.engineapi.APLRawImageWrap;

public class ImageConverter {
    APLRawImageWrap rawImage;

    public byte[] convertToYuv(byte[] data, int width, int height, int type) {
        byte[] out = data;
        if (out == null) {
            return null;
        }

        if (rawImage == null) {
            rawImage = new APLRawImageWrap();
        }

        byte[] yuvData = new byte[(width * height * 3) / 2];
        if (0x13 == type) {
            rawImage.rgbaToYUV420(data, width, height, yuvData, 81938);
        } else if (20 == type) {

        } else if (21 == type) {
            rawImage.rgbaToYUV420(data, width, height, yuvData, 16402);
        } else if (0x27 == type) {

        }else {
            return out;
        }
        return yuvData;
    }

    public void release() {
        if (rawImage != null) {
            rawImage.recycle();
        }

    }
}
