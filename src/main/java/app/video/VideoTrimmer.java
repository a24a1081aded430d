package app.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Video helpers: takes a frame of a video as its cover image.
 */
public final class VideoTrimmer {

    /** Gets the cover and a result code: 0 when the cover was saved, -1 otherwise. */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap, Integer result);
    }

    private VideoTrimmer() {
    }

    /**
     * Takes the first frame of the video at {@code videoPath}, scaled to
     * {@code width} x {@code height} when both are positive, and saves it to {@code savePath}
     * as PNG or JPEG. The callback gets the frame (null when none could be read).
     */
    public static void loadBitmap(String videoPath, String savePath, int width, int height,
                                  boolean png, BitmapCallback callback) {
        Bitmap bitmap = null;
        int result = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (bitmap != null && savePath != null) {
                File file = new File(savePath);
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (callback != null) callback.onBitmap(bitmap, result);
    }
}
