/*
 * Builds an MPEG-4 file from the video track of one input and the audio track of another, using
 * MediaExtractor to read samples and MediaMuxer to write them. The order is fixed: the output file
 * is recreated, both extractors select their tracks and add them to the muxer, the muxer starts,
 * and all video samples are copied before any audio samples. Last, the extractors are released and
 * the muxer is stopped. Progress goes to a MuxCallback only in the range 90 to 100, and each
 * failure path reports onError and releases whatever was created so far. muxAsync runs the same
 * job on a new thread.
 */
package app.feature;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalsario.video.app.VideoApplication;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoMuxer {

    /**
     * onError receives the exception's getMessage(), which can be null.
     */
    public interface MuxCallback {
        void onProgress(int progress);
        void onError(String message);
    }

    /**
     * Runs the whole mux on the calling thread and returns when it finishes or fails.
     */
    public static void mux(String outputPath, MuxCallback callback, String videoPath, String audioPath) {
        muxTracks(outputPath, callback, videoPath, audioPath);
    }

    // Copies the video track of videoPath and the audio track of audioPath into outputPath
    private static void muxTracks(String outputPath, MuxCallback callback, String videoPath, String audioPath) {
        // Any old output is deleted and an empty file is created. An IOException here is reported,
        // but execution continues, and the MediaMuxer constructor then decides whether to go on.
        File outputFile = new File(outputPath);
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
        }
        MediaMuxer muxer;
        try {
            // If the muxer can't be created, the method returns before any extractor is opened.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
            muxer = null;
        }
        if (null == muxer) {
            return;
        }
        MediaExtractor videoExtractor = null;
        int videoTrackIndex;
        long videoDuration;
        try {
            videoExtractor = new MediaExtractor();
            AssetFileDescriptor videoAfd = MediaUtils.openFileDescriptor(VideoApplication.getInstance(), videoPath);
            if (videoAfd != null) {
                try {
                    // MediaExtractor lets the caller close the descriptor once setDataSource
                    // returns, which the finally block does.
                    videoExtractor.setDataSource(videoAfd.getFileDescriptor(), videoAfd.getStartOffset(), videoAfd.getLength());
                } finally {
                    videoAfd.close();
                }
            }
            videoTrackIndex = 0;
            videoDuration = 0;
            // Every track whose MIME type starts with "video" is selected and added.
            // videoTrackIndex keeps the last one, and both index and duration stay 0 if no track
            // matches.
            for (int videoIdx = 0; videoIdx < videoExtractor.getTrackCount(); videoIdx++) {
                MediaFormat videoFormat = videoExtractor.getTrackFormat(videoIdx);
                String mime = videoFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video")) {
                    int rotation = 0;
                    videoExtractor.selectTrack(videoIdx);
                    videoDuration = videoFormat.getLong(MediaFormat.KEY_DURATION);
                    if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    videoTrackIndex = muxer.addTrack(videoFormat);
                    // MediaMuxer accepts the orientation hint only before start().
                    muxer.setOrientationHint(rotation);
                }
            }
        } catch (Throwable e) {
            // Only objects created so far are released, and the muxer is never started on this
            // path.
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
            if (null != videoExtractor) {
                videoExtractor.release();
            }
            muxer.release();
            return;
        }
        MediaExtractor audioExtractor = null;
        int audioTrackIndex;
        long audioDuration;
        try {
            audioExtractor = new MediaExtractor();
            AssetFileDescriptor audioAfd = MediaUtils.openFileDescriptor(VideoApplication.getInstance(), audioPath);
            if (audioAfd != null) {
                try {
                    audioExtractor.setDataSource(audioAfd.getFileDescriptor(), audioAfd.getStartOffset(), audioAfd.getLength());
                } finally {
                    audioAfd.close();
                }
            }
            audioTrackIndex = 0;
            audioDuration = 0;
            // Audio tracks are chosen the same way, by a MIME prefix of "audio". audioTrackIndex
            // and audioDuration stay 0 when none matches.
            for (int audioIdx = 0; audioIdx < audioExtractor.getTrackCount(); audioIdx++) {
                MediaFormat audioFormat = audioExtractor.getTrackFormat(audioIdx);
                String mime = audioFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    audioDuration = audioFormat.getLong(MediaFormat.KEY_DURATION);
                    audioExtractor.selectTrack(audioIdx);
                    audioTrackIndex = muxer.addTrack(audioFormat);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
            // videoExtractor is non-null here because its try block completed.
            videoExtractor.release();
            if (null != audioExtractor) {
                audioExtractor.release();
            }
            muxer.release();
            return;
        }
        try {
            // start() must follow every addTrack call, because MediaMuxer rejects new tracks after
            // starting.
            muxer.start();
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
            videoExtractor.release();
            audioExtractor.release();
            muxer.release();
            return;
        }
        MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
        videoBufferInfo.presentationTimeUs = 0;
        // 5242880 bytes is 5 × 1024 × 1024. Both copy loops reuse this one buffer.
        ByteBuffer buffer = ByteBuffer.allocate(5242880);
        // Video samples report progress from 90 to 95
        while (true) {
            int sampleSize = videoExtractor.readSampleData(buffer, 0);
            // readSampleData returns a negative size once the selected track is exhausted, which
            // ends the loop.
            if (sampleSize <= 0) {
                break;
            }
            videoBufferInfo.offset = 0;
            videoBufferInfo.size = sampleSize;
            videoBufferInfo.flags = videoExtractor.getSampleFlags();
            videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
            muxer.writeSampleData(videoTrackIndex, buffer, videoBufferInfo);
            videoExtractor.advance();
            if (null != callback) {
                // Sample time × 10 / duration adds 0 to 10 over the whole track, so the 95 cap is
                // reached halfway. For example, 3 s into a 10 s video gives 30000000 / 10000000 =
                // 3, which reports 93.
                callback.onProgress(Math.min((int) (videoBufferInfo.presentationTimeUs * 10 / videoDuration) + 90, 95));
            }
        }
        MediaCodec.BufferInfo buffInfo = new MediaCodec.BufferInfo();
        buffInfo.presentationTimeUs = 0L;
        // Audio samples report progress from 95 to 99
        while (true) {
            int sampleSize = audioExtractor.readSampleData(buffer, 0);
            if (sampleSize <= 0) {
                break;
            }
            buffInfo.offset = 0;
            buffInfo.size = sampleSize;
            buffInfo.flags = audioExtractor.getSampleFlags();
            buffInfo.presentationTimeUs = audioExtractor.getSampleTime();
            muxer.writeSampleData(audioTrackIndex, buffer, buffInfo);
            audioExtractor.advance();
            if (null != callback) {
                // Here time × 5 / duration spans 0 to 5, capped at 99. At the halfway point, 2.5
                // truncates to 2, which reports 97.
                callback.onProgress(Math.min((int) (buffInfo.presentationTimeUs * 5 / audioDuration) + 95, 99));
            }
        }
        // Failures while releasing or stopping are reported as errors, and 100 is then not
        // reported.
        try {
            videoExtractor.release();
            audioExtractor.release();
            muxer.stop();
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(e.getMessage());
            }
            return;
        } finally {
            // The finally block runs even after the catch returns, so the muxer is released on
            // both outcomes.
            muxer.release();
        }
        if (null != callback) {
            callback.onProgress(100);
        }
    }

    @SuppressLint("WrongConstant")
    public static void muxAsync(String outputPath, String videoPath, String audioPath, MuxCallback callback) {
        // The thread is not kept, so this method returns at once and gives the caller no handle
        // for joining or interrupting it.
        new Thread(new MuxRunnable(outputPath, callback, videoPath, audioPath)).start();
    }
}
