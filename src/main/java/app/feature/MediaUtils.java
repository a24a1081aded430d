package app.feature;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalsario.video.app.VideoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ui.geometry.Ratio;

public class MediaUtils {
    /**
     * These are filled once by the static initializer. If reading the metrics fails they stay 0,
     * and dpToPx then returns 0 for any input.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static float screenDensity;

    static {
        loadScreenMetrics();
    }

    /** Whether the file holds a video track whose format this device can decode. */
    public static boolean hasSupportedTrack(String path) {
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
            return ms == null ? 0L : Long.parseLong(ms) / 1000L;
        } catch (Exception e) {
            return 0L;
        } finally {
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
        return Math.min(size.first, size.second) < 1080;
    }

    /**
     * Returns false for a source that is missing, not a regular file, or unreadable, and on any
     * exception. An existing destination is overwritten.
     */
    public static boolean copyFile(String oldPath, String newPath) {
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

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteMediaEntry(Context context, String filePath) {
        removeMediaEntries(context, filePath, true);
    }

    public static int dpToPx(int dps) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dps * screenDensity + 0.5f);
    }

    public static Bitmap decodeScaled(String imagePath,
                                      int targetWidth,
                                      int targetHeight) {
        Bitmap srcImage = BitmapFactory.decodeFile(imagePath);
        if (srcImage == null) {
            return null;
        }
        int rotation = MediaUtils.getExifRotation(imagePath);
        int srcWidth = srcImage.getWidth();
        int srcHeight = srcImage.getHeight();
        // Uniform scale that fits the unrotated size inside the target. A 4000x3000 image into
        // 1000x1000 gives min(0.25, 0.333) = 0.25, so 1000x750.
        float ratio = Math.min(targetWidth * 1.0f / srcWidth, targetHeight * 1.0f / srcHeight);
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);

        if (rotation > 0) {
            matrix.postRotate(rotation);
        }

        Bitmap bitmap = Bitmap.createBitmap(srcImage, 0, 0, srcWidth, srcHeight, matrix, false);
        // createBitmap can return the source itself when no transform is needed. Recycling the
        // source in that case would recycle the result.
        if (!srcImage.isRecycled() && bitmap != srcImage) {
            srcImage.recycle();
        }
        return bitmap;
    }

    public static int hashString(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            // Hashes the bytes in the platform default charset, so the result differs from
            // String.hashCode and can vary with that charset.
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
        // This value is returned whenever the package lookup throws.
        return "1.0.0";
    }

    private static void removeMediaEntries(Context context, String filePath, boolean shouldDeleteExisting) {
        // MediaScannerConnection.scanFile is asynchronous, so the query below can run before the
        // scan finishes.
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
        int indexId = cursor.getColumnIndexOrThrow(projection[0]);
        int indexPath = cursor.getColumnIndexOrThrow(projection[2]);
        if (!cursor.moveToFirst()) {
            return;
        }

        do {
            String filePathLocal = cursor.getString(indexPath);
            String id = cursor.getString(indexId);
            File file = new File(filePathLocal);
            // With shouldDeleteExisting, every matched file and its row are deleted. Otherwise
            // only rows whose file no longer exists are removed.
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
        // Stays -1 only when the EXIF data cannot be read. Any other orientation, flips included,
        // maps to 0.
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
        // The broadcast and the returned Uri use the file scheme, not a MediaStore content Uri.
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
        return contentUri;
    }

    private static void loadScreenMetrics() {
        try {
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
        if ((width > height) != (boxWidth > boxHeight)) {
            boxWidth = box.second;
            boxHeight = box.first;
        }
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        return new Ratio(Math.round(width * scale), Math.round(height * scale));
    }
}
