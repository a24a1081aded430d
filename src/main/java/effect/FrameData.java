package effect;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * One frame handed to the effects: its image, time stamp and the clip duration.
 */
public class FrameData {
    public RawImage image;
    public long timestamp;
    public long duration;
    public int width;
    public int height;
    public boolean capture;
    public boolean composite;
    public boolean mirrored;

    public FrameData(RawImage image, long timestamp, long duration) {
        this.image = image;
        this.timestamp = timestamp;
        this.duration = duration;
        if (image != null) {
            width = image.afterOrientImgWidth();
            height = image.afterOrientImgHeight();
        }
    }

    public FrameData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** True when the frame has an image to render from. */
    public boolean isReady() {
        return image != null;
    }

    /**
     * The frame's image as an ARGB_8888 bitmap, or null when there is no RGBA image data. The
     * bitmap is always a new copy, so {@code copy} makes no difference here.
     */
    public android.graphics.Bitmap getSourceBitmap(boolean copy) {
        if (image == null || image.imageFormat() != RawImage.FORMAT_RGBA || image.imageData() == null) {
            return null;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(image.imageWidth(), image.imageHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap(image.imageData()));
        return bitmap;
    }
}
