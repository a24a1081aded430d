/*
 * Static media and file helpers built on MediaExtractor, MediaMetadataRetriever, MediaStore and
 * Bitmap. The static initializer reads screen width, height and density once, and these values
 * back dpToPx and the screen getters. The size helpers form a chain: scaleToFit fits a size into
 * 1080x1920 through fitWithin, and sizeString, estimateBitmapBytes and buildScaleArg build on
 * scaleToFit. Most probing methods open a file or a MediaSource, read track formats or metadata,
 * release the reader, and report a fallback such as false, 0, 30 or null when reading fails.
 * checkHasAudioAsync moves checkHasAudio onto BackgroundExecutor.
 */
package app.feature;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalsario.video.app.VideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ui.geometry.Ratio;

import app.assets.FileUtils;
import app.config.StorageConfig;
import app.video.playback.MediaSource;
import executor.BackgroundExecutor;
import com.SelneTix.tools.Logger;
import callback.ResultCallback;
import effect.EffectTiming;

public class MediaUtils {
    /**
     * These three stay 0 if loadScreenMetrics fails. In that case dpToPx returns 0 for every input
     * and the screen getters return 0.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float screenDensity;

    static {
        // Runs once, on first use of the class. The metrics therefore reflect the display at that
        // moment and are not refreshed later, for example after a rotation.
        loadScreenMetrics();
    }

    /** Whether the file holds a video track whose format this device can decode. */
    public static boolean hasSupportedTrack(String path) {
        // Returns true at the first video track for which the REGULAR_CODECS list has a decoder.
        // Any exception, such as an unreadable path, yields false. The finally block releases the
        // extractor on every path.
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        try {
            extractor.setDataSource(path);
            android.media.MediaCodecList codecs = new android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && codecs.findDecoderForFormat(format) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
        return false;
    }

    /** The video's duration in whole seconds; 0 when it can't be read. */
    public static long getDurationSeconds(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The millisecond string is divided with integer division, so "12345" gives 12. A
            // missing value gives 0, and a non-numeric value is caught and also gives 0.
            return ms == null ? 0L : Long.parseLong(ms) / 1000L;
        } catch (Exception e) {
            return 0L;
        } finally {
            // Release is wrapped so that an exception there can't replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Tells the callback, on this thread, whether the source opens and holds a video track with a duration. */
    public static void checkVideoReady(Context context, app.video.playback.MediaSource source,
                                       callback.ResultCallback<Boolean> callback) {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        // ready stays false unless source.setDataSource reports success. The loop stops at the
        // first video track whose format carries a positive duration. The callback runs after the
        // extractor is released, on the calling thread, even when opening failed.
        boolean ready = false;
        try {
            if (source.setDataSource(context, extractor)) {
                for (int i = 0; i < extractor.getTrackCount() && !ready; i++) {
                    android.media.MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                    ready = mime != null && mime.startsWith("video/")
                            && format.containsKey(android.media.MediaFormat.KEY_DURATION)
                            && format.getLong(android.media.MediaFormat.KEY_DURATION) > 0;
                }
            }
        } catch (Exception e) {
            ready = false;
        } finally {
            extractor.release();
        }
        callback.accept(ready);
    }

    /** True when the shorter side is under 1080 px, so 1080p output would only upscale. */
    public static boolean isLowResolution(Ratio size) {
        // The shorter side decides, so orientation doesn't matter: 720x1280 gives true, 1920x1080
        // gives false.
        return Math.min(size.first, size.second) < 1080;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        // Missing, non-regular and unreadable sources are refused before anything is opened. The
        // target is created or truncated; if its folder doesn't exist, opening it throws, which is
        // caught and returns false.
        try {
            int byteread;
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                return false; //文件不存在时
            }

            if (!oldFile.isFile()) {
                return false; //不是文件时
            }

            if (!oldFile.canRead()) {
                return false; //文件不能读取时
            }

            try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                // Copies in 1 KB chunks and writes only the byteread bytes of each chunk. read
                // returns -1 at end of file.
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }

                fs.flush();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A missing file is a no-op, and the result of delete is ignored.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteMediaEntry(Context context, String filePath) {
        // Passing true removes both the file and its MediaStore rows.
        removeMediaEntries(context, filePath, true);
    }

    public static int dpToPx(int dps) {
        // The +0.5f rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dps * screenDensity + 0.5f);
    }

    public static Bitmap decodeScaled(String imagePath,
                                      int targetWidth,
                                      int targetHeight) {
        // The full image is decoded first and then scaled by the smaller of the two target ratios
        // so it fits inside the target. For example, 4000x3000 into 1000x1000 uses 0.25 and gives
        // 1000x750. A target larger than the image scales it up. Rotation is applied after
        // scaling, so a photo rotated 90 degrees comes out 750x1000. Returns null when the file
        // can't be decoded.
        Bitmap srcImage = BitmapFactory.decodeFile(imagePath);
        if (srcImage == null) {
            return null;
        }
        int rotation = MediaUtils.getExifRotation(imagePath);
        int srcWidth = srcImage.getWidth();
        int srcHeight = srcImage.getHeight();
        float ratio = Math.min(targetWidth * 1.0f / srcWidth, targetHeight * 1.0f / srcHeight);
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);

        if (rotation > 0) {
            matrix.postRotate(rotation);
        }

        Bitmap bitmap = Bitmap.createBitmap(srcImage, 0, 0, srcWidth, srcHeight, matrix, false);
        // createBitmap can return the source itself, so the source is recycled only when a
        // different bitmap came back.
        if (!srcImage.isRecycled() && bitmap != srcImage) {
            srcImage.recycle();
        }
        return bitmap;
    }

    public static int hashString(String value) {
        // Returns 0 for null or empty. Otherwise it hashes the string's bytes in the default
        // charset: equal strings give equal values, but different strings can collide.
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Arrays.hashCode(value.getBytes());
        }
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when the package lookup fails.
        return "1.0.0";
    }

    private static void removeMediaEntries(Context context, String filePath, boolean shouldDeleteExisting) {
        // Queues a media scan of the path as video/mp4. scanFile doesn't wait, so the query below
        // runs without waiting for that scan.
        MediaScannerConnection.scanFile(context,
                new String[]{filePath},
                new String[]{"video/mp4"},
                null);

        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};
        String[] args = {filePath};
        // Rows are matched by the full file path, so videos with the same name in other folders
        // are left alone.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DATA + "= ?",
                args,
                null);

        try {
        // getColumnIndexOrThrow throws if a column is absent. An empty result returns early, and
        // the finally block still closes the cursor.
        int indexId = cursor.getColumnIndexOrThrow(projection[0]);
        int indexPath = cursor.getColumnIndexOrThrow(projection[2]);
        if (!cursor.moveToFirst()) {
            return;
        }

        do {
            String filePathLocal = cursor.getString(indexPath);
            String id = cursor.getString(indexId);
            File file = new File(filePathLocal);
            // A row is removed when its file no longer exists, or always when shouldDeleteExisting
            // is set. In that second case the file itself is deleted before its row.
            if(!file.exists() || shouldDeleteExisting) {
                if(shouldDeleteExisting) {
                    file.delete();
                }
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id= ?", new String[] { id });
            }
        } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
    }

    /***
     * 获取图片的旋转角度
     */

    public static int getExifRotation(String imagePath) {
        // Starts at -1, so an unreadable file reports -1; decodeScaled treats that as no rotation.
        // Every orientation other than the three rotations, including mirrored ones, maps to 0.
        int degree = -1;
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    public static Uri scanMediaFile(Context context, String path){
        File file =new File(path);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
        return contentUri;
    }

    private static void loadScreenMetrics() {
        try {
            // Reads the default display through the application's WindowManager. Any exception
            // leaves all three fields at 0.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) VideoApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            screenDensity = dm.density;
        } catch (Exception ignored) {
        }
    }

    /**
     * Scales size down (never up) to fit inside box, keeping its aspect ratio. The box is turned
     * to the size's orientation first, so a 1920x1080 video fits a 1080x1920 box unchanged.
     */
    public static Ratio fitWithin(Ratio size, Ratio box) {
        int width = size.first;
        int height = size.second;
        int boxWidth = box.first;
        int boxHeight = box.second;
        // When the orientations differ, the box is swapped. A square size counts as not landscape,
        // so it is matched against a portrait box as given.
        if ((width > height) != (boxWidth > boxHeight)) {
            boxWidth = box.second;
            boxHeight = box.first;
        }
        // The scale is capped at 1, so smaller sizes are kept as they are. For example, 3840x2160
        // against the turned 1920x1080 box gives 0.5 and 1920x1080. A 2000x2000 size keeps the
        // 1080x1920 box, gets 0.54, and becomes 1080x1080.
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        return new Ratio(Math.round(width * scale), Math.round(height * scale));
    }


    // ARGB_8888 byte count of the size scaled to fit 1080x1920
    public static int estimateBitmapBytes(Ratio ratio) {
        // Four bytes per pixel of the fitted size: 3840x2160 fits to 1920x1080, which gives 1920 *
        // 1080 * 4 = 8,294,400 bytes.
        Ratio size = scaleToFit(ratio.first.intValue(), ratio.second.intValue());
        return size.second.intValue() * size.first.intValue() * 4;
    }

    public static String sizeString(int width, int height, int rotation) {
        Ratio size = scaleToFit(width, height);
        // Rotation 90 or 270 swaps the fitted sides so the text matches the displayed orientation:
        // 1920x1080 with rotation 90 gives "1080x1920".
        if (rotation == 90 || rotation == 270) {
            return size.second + "x" + size.first;
        }
        return size.first + "x" + size.second;
    }

    // Opens a file on disk, or else an asset with that name
    public static AssetFileDescriptor openFileDescriptor(Context context, String path) {
        AssetFileDescriptor asset;
        try {
            // A file on disk is opened read-only and wrapped to cover its whole length from offset
            // 0. Any other path is tried as an asset name. Returns null when either open fails.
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
        // The box is portrait 1080x1920; fitWithin turns it for landscape sizes.
        return MediaUtils.fitWithin(new Ratio(width, height), new Ratio(1080, 1920));
    }

    public static long getDurationMs(String path) {
        // Returns milliseconds, or 0 when the value is missing. setDataSource and parse failures
        // are RuntimeExceptions and are caught here, so release runs after every path.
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
        try {
            retriever.release();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return duration;
    }

    // Frame count divided by duration; 30 when it cannot be read
    public static int getVideoFps(String path) {
        // Rounds up: 299 frames over 10010 ms gives 29.87, which is reported as 30. The default of
        // 30 is kept when either value is missing or isn't a number.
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
        // A missing width, height, rotation or duration becomes 0 individually. A parse or
        // setDataSource failure makes the whole result null.
        int width;
        int height;
        int rota;
        int duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        EffectTiming info;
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
        // Release runs on both paths, and the same info is returned whether or not release throws.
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
        // With null info every value stays 0, so the method returns "". A video wider or taller
        // than StorageConfig.size2k's height gets a -s option with sizeString's fitted,
        // rotation-aware size, padded with spaces so it can be concatenated between other
        // arguments.
        int width = 0;
        int height = 0;
        int rota = 0;
        if (info != null) {
            width = info.width;
            height = info.height;
            rota = info.rotation;
        }
        int threshold = StorageConfig.size2k.getHeight();
        if (width <= threshold && height <= threshold) {
            return "";
        }
        return " -s " + sizeString(width, height, rota) + " ";
    }

    public static boolean hasAudioTrack(String path) {
        // Returns true at the first track whose MIME type starts with "audio", and false after
        // checking every track. An IOException while opening also reports true. The extractor is
        // released on each of these paths.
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
        // Both sides must be at most 1280 in either orientation: 1280x720 and 720x1280 pass,
        // 1920x1080 doesn't.
        return size.first.intValue() <= 1280 && size.second.intValue() <= 1280;
    }

    public static void checkHasAudioAsync(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        // The callback is then invoked on the executor's thread, not on the caller's thread.
        BackgroundExecutor.getInstance().execute(() -> runCheckHasAudio(context, source, callback));
    }

    public static void checkHasAudio(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        // Runs on the calling thread, and only the exact metadata value "yes" counts as audio; any
        // exception leaves the result false. The retriever, the source and the descriptor are each
        // closed in their own try, so one failing close doesn't skip the others. The callback, if
        // not null, receives the result after cleanup.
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
        if (null != callback) {
            callback.accept(hasAudio);
        }
    }

    private static void runCheckHasAudio(Context context, MediaSource source, ResultCallback<Boolean> callback) {
        checkHasAudio(context, source, callback);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Returns a new bitmap large enough to hold the rotated image, with filtering on; 100x50
        // turned 90 degrees gives 50x100. The input isn't recycled, and null input gives null.
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
}
