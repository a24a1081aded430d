package app.feature;

import app.video.playback.MediaSource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.assets.FileUtils;
import app.config.StorageConfig;
import executor.BackgroundExecutor;
import com.SelneTix.tools.Logger;
import callback.ResultCallback;
import effect.EffectTiming;
import ui.geometry.Ratio;

/**
 * Media probing and sizing helpers. Most return a fallback value instead of throwing.
 */
public class MediaUtils2 {

    // ARGB_8888 byte count of the size scaled to fit 1080x1920
    public static int estimateBitmapBytes(Ratio ratio) {
        Ratio size = scaleToFit(ratio.first.intValue(), ratio.second.intValue());
        // Uses four bytes per pixel, so a fitted size of 1080x1920 gives 8,294,400 bytes.
        return size.second.intValue() * size.first.intValue() * 4;
    }

    public static String sizeString(int width, int height, int rotation) {
        Ratio size = scaleToFit(width, height);
        // Only exactly 90 or 270 swap the dimensions, so the string follows the displayed
        // orientation.
        if (rotation == 90 || rotation == 270) {
            return size.second + "x" + size.first;
        }
        return size.first + "x" + size.second;
    }

    // Opens a file on disk, or else an asset with that name
    public static AssetFileDescriptor openFileDescriptor(Context context, String path) {
        AssetFileDescriptor asset;
        try {
            // A file on disk wins over an asset with the same name. On failure the method returns
            // null, so callers must check for it.
            if (FileUtils.fileExists(path)) {
                File file = new File(path);
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                asset = new AssetFileDescriptor(fd, 0L, fd.getStatSize());
            } else {
                asset = context.getAssets().openFd(path);
            }
            return asset;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Ratio scaleToFit(int width, int height) {
        return MediaUtils.fitWithin(new Ratio(width, height), new Ratio(1080, 1920));
    }

    /**
     * Returns 0 when the duration is missing or cannot be read.
     */
    public static long getDurationMs(String path) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(str)) {
                duration = Long.parseLong(str);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Release sits outside the first try so it still runs when reading fails.
        try {
            retriever.release();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return duration;
    }

    // Frame count divided by duration; 30 when it cannot be read
    public static int getVideoFps(String path) {
        int fps = 30;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            retriever.release();
            if (duration != null && frameCount != null) {
                try {
                    long d = Long.parseLong(duration);
                    int f = Integer.parseInt(frameCount);
                    // Rounds up, so 301 frames over 10000 ms gives 30.1, reported as 31.
                    fps = (int) Math.ceil(((f * 1000.0f)) / d);
                } catch (NumberFormatException ne) {
                    Logger.logError("SystemUtils", "getVideoFps ee=" + ne.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.logError("SystemUtils", "getVideoFps ee2=" + e.getMessage());
            try {
                retriever.release();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return fps;
    }

    public static EffectTiming readVideoInfo(String path) {
        int width;
        int height;
        int rota;
        int duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        EffectTiming info;
        // Missing fields become 0. A value that fails to parse throws NumberFormatException, which
        // is a RuntimeException, so the whole result becomes null.
        try {
            retriever.setDataSource(path);
            String widthText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (TextUtils.isEmpty(widthText)) {
                width = 0;
            } else {
                width = Integer.parseInt(widthText);
            }
            String heightText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (TextUtils.isEmpty(heightText)) {
                height = 0;
            } else {
                height = Integer.parseInt(heightText);
            }
            String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (TextUtils.isEmpty(rotationText)) {
                rota = 0;
            } else {
                rota = Integer.parseInt(rotationText);
            }
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(durationText)) {
                duration = 0;
            } else {
                duration = Integer.parseInt(durationText);
            }
            info = new EffectTiming(width, height, rota, duration, 0L, false, false);
        } catch (RuntimeException e) {
            e.printStackTrace();
            info = null;
        }
        try {
            retriever.release();
            return info;
        } catch (IOException e2) {
            e2.printStackTrace();
            return info;
        }
    }

    // Returns a " -s WxH " argument when the video exceeds the configured size, else ""
    public static String buildScaleArg(EffectTiming info) {
        int width = 0;
        int height = 0;
        int rota = 0;
        if (info != null) {
            width = info.width;
            height = info.height;
            rota = info.rotation;
        }
        // Width and height are both compared with the same height threshold. Null info counts as
        // 0x0 and so yields "".
        int threshold = StorageConfig.size2k.getHeight();
        if (width <= threshold && height <= threshold) {
            return "";
        }
        // The leading and trailing spaces let the result be spliced straight into a command
        // string.
        return " -s " + sizeString(width, height, rota) + " ";
    }

    public static boolean hasAudioTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = 0;
            while (true) {
                if (track >= extractor.getTrackCount()) {
                    break;
                }
                MediaFormat format = extractor.getTrackFormat(track);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    extractor.release();
                    return true;
                }
                track++;
            }
            extractor.release();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return true;
        }
    }

    public static boolean isSmallSize(Ratio size) {
        // The limit is inclusive, so 1280x720 counts as small and 1920x1080 does not.
        return size.first.intValue() <= 1280 && size.second.intValue() <= 1280;
    }

    public static void checkHasAudioAsync(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        // Runs on the shared background executor, so the callback is invoked on that thread.
        BackgroundExecutor.getInstance().execute(() -> runCheckHasAudio(context, source, callback));
    }

    public static void checkHasAudio(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        boolean hasAudio = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = source.openDescriptor(context);
            if (descriptor != null) {
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            hasAudio = "yes".equals(hasAudioStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                source.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When given, the callback is always called. It receives false if anything threw before
        // the flag was set.
        if (null != callback) {
            callback.accept(hasAudio);
        }
    }

    private static void runCheckHasAudio(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        checkHasAudio(context, source, callback);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // Returns a new bitmap with filtering on. The source bitmap is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
