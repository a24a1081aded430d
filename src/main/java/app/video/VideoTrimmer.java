package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;

import app.config.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Video helpers: takes a frame of a video as its cover image, extracts timeline thumbnails and
 * trims a range of a video without re-encoding.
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

    /**
     * Extracts {@code count} frames spread evenly over [startMs, endMs] of the video at
     * {@code path} on a background thread, scaled to cover w x h. The callback gets each frame and
     * its index (null for a frame that could not be read).
     */
    public static void extractThumbnails(String path, int count, long startMs, long endMs,
                                         int w, int h, BitmapCallback callback) {
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                extractFrames(retriever, count, startMs, endMs, w, h, callback);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseQuietly(retriever);
            }
        }, "videoThumbnail").start();
    }

    /** Same as {@link #extractThumbnails}, reading the video through a content URI. */
    public static void extractThumbnailsFromUri(Context context, Uri uri, int count, long startMs,
                                                long endMs, int w, int h, BitmapCallback callback) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(appContext, uri);
                extractFrames(retriever, count, startMs, endMs, w, h, callback);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseQuietly(retriever);
            }
        }, "videoThumbnail").start();
    }

    private static void extractFrames(MediaMetadataRetriever retriever, int count, long startMs,
                                      long endMs, int w, int h, BitmapCallback callback) {
        long step = count > 0 ? (endMs - startMs) / count : 0;
        for (int i = 0; i < count; i++) {
            long timeUs = (startMs + step * i) * 1000L;
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && w > 0 && h > 0) {
                // Scaled to cover w x h at the frame's own aspect ratio, for the strips to crop.
                float scale = Math.max((float) w / frame.getWidth(), (float) h / frame.getHeight());
                frame = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                        Math.max(1, Math.round(frame.getHeight() * scale)), true);
            }
            callback.onBitmap(frame, i);
        }
    }

    private static void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the samples of [startMs, endMs] of every audio and video track of {@code path} into
     * {@link StorageConfig#trimmedTempPath} on a background thread. The listener gets onStart,
     * percent progress, then onComplete with code 0 and the output path, or -1 on failure.
     */
    public static void trim(String path, int durationMs, int startMs, int endMs,
                            UploadListener listener) {
        new Thread(() -> {
            listener.onStart();
            String out = StorageConfig.trimmedTempPath;
            int code = -1;
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(path);
                muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int trackCount = extractor.getTrackCount();
                int[] outTracks = new int[trackCount];
                boolean[] audio = new boolean[trackCount];
                int maxSize = 1024 * 1024;
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    outTracks[i] = -1;
                    if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        extractor.selectTrack(i);
                        outTracks[i] = muxer.addTrack(format);
                        audio[i] = mime.startsWith("audio/");
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        }
                    }
                }
                muxer.start();
                long startUs = startMs * 1000L;
                long endUs = endMs * 1000L;
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                ByteBuffer buffer = ByteBuffer.allocate(maxSize);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int lastProgress = -1;
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs > endUs) {
                        break;
                    }
                    int track = outTracks[extractor.getSampleTrackIndex()];
                    if (track >= 0 && (!audio[extractor.getSampleTrackIndex()] || timeUs >= startUs)) {
                        info.set(0, size, Math.max(0, timeUs - startUs), extractor.getSampleFlags());
                        muxer.writeSampleData(track, buffer, info);
                    }
                    int progress = endUs > startUs ? (int) ((timeUs - startUs) * 100 / (endUs - startUs)) : 100;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(Math.max(0, Math.min(100, progress)));
                    }
                    extractor.advance();
                }
                muxer.stop();
                code = 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                extractor.release();
                if (muxer != null) {
                    try {
                        muxer.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            listener.onComplete(code, out);
        }, "videoTrim").start();
    }
}
