/*
 * Re-encodes the video track of one file to H.264 by having its decoder render frames straight
 * onto the encoder's input surface, dropping frames to hold the target frame rate. When another
 * file with an audio track is given, its audio is decoded to 16-bit PCM, scaled by a volume,
 * re-encoded to AAC and cut at the video's duration. Both encoders feed one MP4 muxer. A single
 * loop on a background thread polls every codec in turn with short timeouts, and samples that
 * arrive before the muxer can start are held in memory until it does.
 */
package app.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.jalsario.video.activity.share.VideoMuxThread;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Share export: re-encodes the recorded clip to H.264 at a bitrate and frame rate, optionally with
 * the audio of another file mixed in at a volume. Runs on its own thread; reports 90..99 while
 * encoding (the recording filled the bar up to 90), 100 once the file is written, onError on failure.
 */
public final class VideoTrimmer {
    /**
     * Each dequeue waits at most 10 ms, so one stuck codec cannot stall the loop that takes turns
     * across all of them.
     */
    private static final long TIMEOUT_US = 10000L;

    private VideoTrimmer() {
    }

    /** Re-encodes the video of {@code videoPath} into {@code outputPath}, without audio. */
    public static void trim(VideoMuxThread.ProgressListener listener, String videoPath, String outputPath,
                            int bitrate, int fps, long durationUs) {
        // Passing a null audio path means no audio codecs are created, so the 1f volume has no
        // effect.
        start(new Job(listener, videoPath, null, outputPath, bitrate, fps, durationUs, 1f));
    }

    /** As trim, with the audio of {@code audioPath} mixed in at {@code volume} (0..1). */
    public static void trimWithAudio(VideoMuxThread.ProgressListener listener, String videoPath, String audioPath,
                                     String outputPath, int bitrate, int fps, long durationUs, float volume) {
        start(new Job(listener, videoPath, audioPath, outputPath, bitrate, fps, durationUs, volume));
    }

    private static void start(Job job) {
        // Progress 100 is sent only after run returns, which happens after muxer.stop. Any
        // exception, such as a file with no video track, goes to onError, where String.valueOf
        // turns a null message into "null".
        new Thread(() -> {
            try {
                job.run();
                job.listener.onProgress(100);
            } catch (Exception e) {
                e.printStackTrace();
                job.listener.onError(String.valueOf(e.getMessage()));
            }
        }, "shareExport").start();
    }

    /**
     * Holds the state that the drain methods share: the muxer, the track indices, the frame-skip
     * clock, the audio timestamp and the samples that arrive before the muxer starts.
     */
    private static final class Job {
        final VideoMuxThread.ProgressListener listener;
        final String videoPath, audioPath, outputPath;
        final int bitrate, fps;
        final float volume;
        /**
         * This field is not final because run fills it from the track format when the caller
         * passes zero or less. It drives both the progress percentage and the audio cut-off.
         */
        long durationUs;
        MediaMuxer muxer;
        /**
         * A track index of -1 means that encoder has not yet reported its output format to the
         * muxer.
         */
        int videoTrack = -1, audioTrack = -1, sampleRate, channels;
        boolean hasAudio, started;
        /**
         * nextFrameUs is the earliest timestamp of the next frame to keep. audioPtsUs stays -1
         * until the first decoded audio buffer sets it.
         */
        long nextFrameUs, audioPtsUs = -1;
        /**
         * Each entry is {Boolean isVideo, ByteBuffer copy, BufferInfo}, written in arrival order
         * once the muxer starts.
         */
        final List<Object[]> pending = new ArrayList<>();

        Job(VideoMuxThread.ProgressListener listener, String videoPath, String audioPath, String outputPath,
            int bitrate, int fps, long durationUs, float volume) {
            this.listener = listener;
            this.videoPath = videoPath;
            this.audioPath = audioPath;
            this.outputPath = outputPath;
            this.bitrate = bitrate;
            this.fps = fps;
            this.durationUs = durationUs;
            this.volume = volume;
        }

        void run() throws Exception {
            MediaExtractor vEx = new MediaExtractor();
            MediaExtractor aEx = null;
            MediaCodec vDec = null, vEnc = null, aDec = null, aEnc = null;
            Surface inputSurface = null;
            try {
                vEx.setDataSource(videoPath);
                MediaFormat inV = vEx.getTrackFormat(select(vEx, "video/"));
                if (durationUs <= 0 && inV.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = inV.getLong(MediaFormat.KEY_DURATION);
                }
                MediaFormat outV = MediaFormat.createVideoFormat("video/avc",
                        inV.getInteger(MediaFormat.KEY_WIDTH), inV.getInteger(MediaFormat.KEY_HEIGHT));
                // With a surface input the encoder takes no input buffers. The input surface is
                // created only after configure, and the decoder is configured to render onto it,
                // so frames never pass through Java memory.
                outV.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                outV.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                outV.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
                // Requests one key frame per second of output.
                outV.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                vEnc = MediaCodec.createEncoderByType("video/avc");
                vEnc.configure(outV, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                vDec = MediaCodec.createDecoderByType(inV.getString(MediaFormat.KEY_MIME));
                inputSurface = vEnc.createInputSurface();
                vDec.configure(inV, inputSurface, null, 0);
                vEnc.start();
                vDec.start();
                if (audioPath != null) {
                    aEx = new MediaExtractor();
                    aEx.setDataSource(audioPath);
                    // An audio file without an audio track is not an error; hasAudio stays false
                    // and the output is video-only.
                    int track = selectOrNone(aEx, "audio/");
                    if (track >= 0) {
                        MediaFormat inA = aEx.getTrackFormat(track);
                        sampleRate = inA.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        channels = inA.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        MediaFormat outA = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
                        outA.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                        outA.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                        aEnc = MediaCodec.createEncoderByType("audio/mp4a-latm");
                        aEnc.configure(outA, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        aDec = MediaCodec.createDecoderByType(inA.getString(MediaFormat.KEY_MIME));
                        aDec.configure(inA, null, null, 0);
                        aEnc.start();
                        aDec.start();
                    }
                }
                hasAudio = aEnc != null;
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                boolean vIn = false, vDecDone = false, vEncDone = false;
                // Without audio, all three audio flags start true, so the audio steps are skipped
                // and the loop ends on video EOS alone.
                boolean aIn = !hasAudio, aDecDone = !hasAudio, aEncDone = !hasAudio;
                while (!vEncDone || !aEncDone) {
                    // Video has no time limit and is read until the extractor runs out.
                    if (!vIn) vIn = feed(vEx, vDec, Long.MAX_VALUE);
                    if (!vDecDone) vDecDone = drainVideoDecoder(vDec, vEnc);
                    if (!vEncDone) vEncDone = drainEncoder(vEnc, true);
                    // Audio is stopped at the video duration. For example, a 10 s clip with a 3
                    // min song queues EOS at the first audio sample after 10,000,000 µs.
                    if (!aIn) aIn = feed(aEx, aDec, durationUs);
                    if (!aDecDone) aDecDone = drainAudioDecoder(aDec, aEnc);
                    if (!aEncDone) aEncDone = drainEncoder(aEnc, false);
                }
                // This is reached only after both encoders have emitted EOS, so every sample has
                // been written before the file is finalized.
                muxer.stop();
            } finally {
                // Release runs on both success and failure, so an exception during setup or
                // encoding still frees the codecs, the surface, the extractors and the muxer.
                for (MediaCodec c : new MediaCodec[]{vDec, vEnc, aDec, aEnc}) {
                    if (c != null) c.release();
                }
                if (inputSurface != null) inputSurface.release();
                vEx.release();
                if (aEx != null) aEx.release();
                if (muxer != null) muxer.release();
            }
        }

        private static int selectOrNone(MediaExtractor ex, String prefix) {
            for (int i = 0; i < ex.getTrackCount(); i++) {
                String mime = ex.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(prefix)) {
                    ex.selectTrack(i);
                    return i;
                }
            }
            return -1;
        }

        private static int select(MediaExtractor ex, String prefix) {
            int track = selectOrNone(ex, prefix);
            if (track < 0) throw new IllegalStateException("no " + prefix + " track");
            return track;
        }

        /** Queues one sample; true once end of stream (or {@code limitUs}) was queued. */
        private boolean feed(MediaExtractor ex, MediaCodec codec, long limitUs) {
            int i = codec.dequeueInputBuffer(TIMEOUT_US);
            // No free input buffer within the timeout returns false, and the caller retries on the
            // next pass.
            if (i < 0) return false;
            int size = ex.readSampleData(codec.getInputBuffer(i), 0);
            long time = ex.getSampleTime();
            // The end is marked by an empty buffer with the EOS flag, either when the extractor
            // has no data or when the sample lies past the limit.
            if (size < 0 || time > limitUs) {
                codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return true;
            }
            codec.queueInputBuffer(i, 0, size, time, 0);
            // The extractor advances only after its sample was queued, so a failed dequeue never
            // skips a sample.
            ex.advance();
            return false;
        }

        /** Renders decoded frames onto the encoder's surface, dropping frames above {@code fps}. */
        private boolean drainVideoDecoder(MediaCodec dec, MediaCodec enc) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int o = dec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (o < 0) return false;
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Only frames that carry data and reach nextFrameUs are rendered. The rest are
            // dropped.
            boolean render = info.size > 0 && info.presentationTimeUs >= nextFrameUs;
            if (render) {
                // With fps 30 the step is 33,333 µs. For a 60 fps source, the frame at 0 renders
                // and sets next to 33,333. The frame at 16,666 is dropped, and the frame at 33,333
                // renders and sets next to 66,666. Because next never exceeds the current frame's
                // time, the result always lands between pts+1 and pts+step.
                nextFrameUs = Math.max(nextFrameUs + 1000000L / fps, info.presentationTimeUs + 1);
                nextFrameUs = Math.min(nextFrameUs, info.presentationTimeUs + 1000000L / fps);
            }
            // Passing true pushes the frame to the encoder surface, while false discards it.
            dec.releaseOutputBuffer(o, render);
            if (render && durationUs > 0) {
                // With a 10 s duration, a frame at 5 s gives 90 + 4 = 94, and the value is capped
                // at 99. The long product avoids int overflow.
                listener.onProgress(90 + (int) Math.min(9, info.presentationTimeUs * 9 / durationUs));
            }
            // The encoder has no input buffers to flag, so the decoder's EOS is passed on with
            // signalEndOfInputStream.
            if (eos) enc.signalEndOfInputStream();
            return eos;
        }

        /** Moves decoded PCM into the encoder, scaled by {@code volume}. */
        private boolean drainAudioDecoder(MediaCodec dec, MediaCodec enc) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int o = dec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (o < 0) return false;
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            ByteBuffer src = dec.getOutputBuffer(o);
            src.position(info.offset);
            src.limit(info.offset + info.size);
            // Decoded PCM is read as 16-bit samples in native byte order.
            src.order(ByteOrder.nativeOrder());
            // The first decoder timestamp seeds the clock. After that, timestamps come from
            // counting the samples written, not from the decoder.
            if (audioPtsUs < 0) audioPtsUs = info.presentationTimeUs;
            do {
                int i = enc.dequeueInputBuffer(TIMEOUT_US);
                // When the encoder has no free input, draining one output frees room, and continue
                // retries the do-while.
                if (i < 0) {
                    drainEncoder(enc, false);
                    continue;
                }
                ByteBuffer dst = enc.getInputBuffer(i);
                dst.clear();
                dst.order(ByteOrder.nativeOrder());
                int n = 0;
                // Each sample is multiplied by the volume and clamped to the short range. For
                // example, 30000 at volume 0.5 becomes 15000.
                while (src.remaining() >= 2 && dst.remaining() >= 2) {
                    float s = src.getShort() * volume;
                    dst.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s)));
                    n += 2;
                }
                boolean last = src.remaining() < 2;
                // EOS goes only on the chunk that empties the decoder's final buffer. Earlier
                // chunks of that buffer carry no flag.
                enc.queueInputBuffer(i, 0, n, audioPtsUs, last && eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // For 4096 bytes of stereo audio at 44,100 Hz, this gives 1024 frames and 23,219
                // µs. Math.max keeps a zero channel count or sample rate from dividing by zero.
                audioPtsUs += n / 2 / Math.max(1, channels) * 1000000L / Math.max(1, sampleRate);
                if (last) break;
            } while (true);
            dec.releaseOutputBuffer(o, false);
            return eos;
        }

        /** Writes encoded samples; the muxer starts once every track has its format. */
        private boolean drainEncoder(MediaCodec enc, boolean video) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int o = enc.dequeueOutputBuffer(info, TIMEOUT_US);
            // Each encoder reports its output format once before its first data, and that is when
            // its muxer track is added.
            if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                int track = muxer.addTrack(enc.getOutputFormat());
                if (video) videoTrack = track;
                else audioTrack = track;
                // The muxer can start only after all its tracks are added, so it waits for video
                // and, if present, audio, then flushes the held samples in order.
                if (videoTrack >= 0 && (!hasAudio || audioTrack >= 0)) {
                    muxer.start();
                    started = true;
                    for (Object[] p : pending) {
                        muxer.writeSampleData((Boolean) p[0] ? videoTrack : audioTrack, (ByteBuffer) p[1],
                                (MediaCodec.BufferInfo) p[2]);
                    }
                    pending.clear();
                }
                return false;
            }
            if (o < 0) return false;
            boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            // Codec-config buffers are not written as samples.
            if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                ByteBuffer data = enc.getOutputBuffer(o);
                data.position(info.offset);
                data.limit(info.offset + info.size);
                if (started) {
                    muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
                } else {
                    // A copy is needed because the encoder buffer is handed back at
                    // releaseOutputBuffer and reused while this sample is still waiting.
                    ByteBuffer copy = ByteBuffer.allocate(info.size);
                    copy.put(data);
                    copy.flip();
                    MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
                    copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
                    pending.add(new Object[]{video, copy, copyInfo});
                }
            }
            enc.releaseOutputBuffer(o, false);
            return eos;
        }
    }
}
