/*
 * Copies samples from two MediaExtractors into one MediaMuxer on its own thread, and also hands
 * whole export jobs to VideoTrimmer. run writes every sample of the first extractor to firstTrack
 * while reporting progress 90 to 95, then the second extractor's samples to secondTrack at 95 to
 * 99, then releases everything and reports 100. The extractors, muxer, track indexes and durations
 * must be set before start. cancel drops the listener and raises a flag that the loops check on
 * each sample.
 */
package com.jalsario.video.activity.share;

import app.media.VideoTrimmer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class VideoMuxThread extends Thread {

    MediaExtractor secondExtractor;
    MediaExtractor firstExtractor;
    MediaMuxer muxer;

    int width, height;

    /**
     * Makes releaseResources run at most once, whether run or cancel calls it first.
     */
    boolean released;
    // Set by cancel; a running thread stops at its next sample and releases the extractors and muxer itself.
    volatile boolean cancelled;

    int firstTrack = 0;
    int secondTrack = 0;
    long firstDuration = 0L;
    long secondDuration = 0L;

    float volume = 1f;

    ProgressListener listener;

    public VideoMuxThread(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Bitrate is the pixel count times a quality factor, divided by 1024: quality 1 uses 4.2,
     * quality 3 uses 9, and any other value uses 6.4. For 1280x720 at quality 2 this gives 921600
     * * 6.4 / 1024 = 5760.
     */
    private int estimateBitrate(int quality) {
        float factor;
        float pixelCount = width * height;

        if (quality == 1) factor = 4.2f;
        else if (quality == 3) factor = 9f;
        else factor = 6.4f;

        return (int) (pixelCount * factor / 1024f);
    }

    private void notifyProgress(int progress) {
        // The field is read once into a local, so a cancel that nulls it between the check and the
        // call cannot cause a call on null.
        ProgressListener current = this.listener;
        if (current != null) current.onProgress(progress);
    }

    private void notifyError(String msg) {
        ProgressListener current = this.listener;
        if (current != null) current.onError(msg);
    }

    private void releaseResources() {
        if (released) return;
        released = true;

        if (firstExtractor != null) {
            try {
                firstExtractor.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (secondExtractor != null) {
            try {
                secondExtractor.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (muxer != null) {
            try {
                // stop finalizes the muxer's output before release frees it.
                muxer.stop();
                muxer.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The whole job runs in VideoTrimmer.trim with the estimated bitrate and firstDuration;
     * progress and errors are relayed through this object's listener, so they go silent after
     * cancel.
     */
    public void exportVideo(String inputPath, String outputPath, int quality, int fps) {
        VideoTrimmer.trim(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                notifyProgress(progress);
            }

            @Override
            public void onError(String msg) {
                notifyError(msg);
            }
        }, inputPath, outputPath, estimateBitrate(quality), fps, firstDuration);
    }

    public void exportVideoWithAudio(String inputPath, String audioPath, String outputPath, float volume, int quality, int fps) {
        this.volume = volume;

        VideoTrimmer.trimWithAudio(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                notifyProgress(progress);
            }

            @Override
            public void onError(String msg) {
                notifyError(msg);
            }
        }, inputPath, audioPath, outputPath, estimateBitrate(quality), fps, firstDuration, volume);
    }

    public void cancel() {
        listener = null;
        cancelled = true;
        // A running thread releases its own resources at its next check; otherwise nothing else
        // would, so they are released here.
        if (!isAlive()) releaseResources();
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;

        // One 5 MB buffer is reused for every sample of both tracks, and readSampleData always
        // writes at offset 0.
        ByteBuffer inputBuffer = ByteBuffer.allocate(5 * 1024 * 1024);

        while (true) {
            int size = firstExtractor.readSampleData(inputBuffer, 0);
            // A size of zero or less (MediaExtractor returns -1 at the end of the stream) ends
            // this track.
            if (size <= 0 || cancelled) break;

            bufferInfo.offset = 0;
            bufferInfo.size = size;
            bufferInfo.flags = firstExtractor.getSampleFlags();
            bufferInfo.presentationTimeUs = firstExtractor.getSampleTime();

            muxer.writeSampleData(firstTrack, inputBuffer, bufferInfo);
            firstExtractor.advance();

            // Maps sample time onto 90..95: at a quarter of firstDuration, time * 10 / duration is
            // 2, giving 92; at half it is 5, giving 95; the cap holds it at 95.
            int progress = Math.min((int) ((bufferInfo.presentationTimeUs * 10) / firstDuration) + 90, 95);
            notifyProgress(progress);
        }

        if (cancelled) {
            releaseResources();
            return;
        }

        bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;

        while (true) {
            int size = secondExtractor.readSampleData(inputBuffer, 0);
            if (size <= 0 || cancelled) break;

            bufferInfo.offset = 0;
            bufferInfo.size = size;
            bufferInfo.flags = secondExtractor.getSampleFlags();
            bufferInfo.presentationTimeUs = secondExtractor.getSampleTime();

            muxer.writeSampleData(secondTrack, inputBuffer, bufferInfo);
            secondExtractor.advance();

            // Same mapping onto 95..99: at half of secondDuration, time * 5 / duration is 2,
            // giving 97.
            int progress = Math.min((int) ((bufferInfo.presentationTimeUs * 5) / secondDuration) + 95, 99);
            notifyProgress(progress);
        }

        releaseResources();
        // No final 100 after a cancel, which also nulled the listener.
        if (!cancelled) notifyProgress(100);
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onError(String error);
    }
}
