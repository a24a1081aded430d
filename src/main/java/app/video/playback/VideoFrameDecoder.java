/*
 * Decodes the video track of a MediaSource with MediaCodec and passes each shown frame, as a byte
 * array, to the callback's onSample. Frames are paced either against an audio clock read through
 * peekFrame(2) or against wall time. readFormat fills the size, bitrate, frame-rate and rotation
 * fields, including the frameIntervalUs that pacing depends on. decodeFrameAt seeks and decodes
 * until a frame near a target time appears and stores its timestamp in lastPresentationUs, which
 * decodeAndRender then uses to anchor its wall-clock start. Codec and extractor calls in both
 * decode paths run while holding the base class's lock, and setLooping rewinds the extractor to
 * time zero for another pass.
 */
package app.video.playback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import java.nio.ByteBuffer;

import callback.ResultCallback;
import app.assets.ImageUtils;
import com.SelneTix.tools.Logger;

public class VideoFrameDecoder extends BaseDecoder {

    /**
     * Set back to zero whenever an output buffer is dequeued and in resetState.
     */
    int emptyReads;

    /**
     * True after resetState and cleared by renderImage once a frame has been delivered.
     */
    boolean awaitingFirstFrame;

    /**
     * Timestamp, in microseconds, that decodeAndRender uses to anchor its wall clock; set by
     * decodeFrameAt and by decodeAndRender when it stops on pause.
     */
    long lastPresentationUs;

    /**
     * Counts frames decoded since the last delivered frame; renderImage sets it back to zero, so
     * the late-frame thresholds in decodeAndRender count consecutive dropped frames.
     */
    long renderedFrames;

    public int iFrameInterval;

    public int bitrate;

    public int rotationDegrees;

    public int width;

    public int height;

    public int frameRate;

    /**
     * Length of one frame in microseconds, derived from frameRate in readFormat.
     */
    public long frameIntervalUs;

    /**
     * Whole seconds of duration times frameRate, so any fractional second is dropped.
     */
    public long totalFrames;

    MediaCodecInfo.CodecCapabilities codecCapabilities;

    public VideoFrameDecoder(Context context, MediaSource source) {
        super(context, source);
    }

    /**
     * Holds -1 until the first frame is delivered.
     */
    long lastRenderUs = -1;

    /**
     * Converts the decoded image to bytes and hands it to the callback, then records its
     * timestamp; the image is closed by the caller, not here.
     */
    private void renderImage(Image image, long presentationUs) {
        renderedFrames = 0;
        byte[] frame = ImageUtils.imageToBytes(image);
        if (callback != null) {
            callback.onSample(this, frame, presentationUs);
        }
        lastRenderUs = presentationUs;
        awaitingFirstFrame = false;
    }

    /**
     * Sleeps until the current frame is due, measured from the given start time.
     *
     * @param millis start time in milliseconds
     * @return True if the sleep had to be done.
     */
    private boolean sleepUntil(long millis) {
        long time = System.currentTimeMillis();
        // Target is start time plus frame time, 10 ms early; e.g. start 1000 ms and a frame at
        // 500000 µs gives 1490 ms.
        millis += ((presentationTimeUs / 1000L)) - 10L;
        if (time < millis) {
            while (true) {
                try {
                    long remainingMs = (millis - time);
                    // Sleeps the whole remaining gap, then rechecks because the sleep can end
                    // early.
                    Thread.sleep(remainingMs);
                } catch (Exception error) {
                }
                time = System.currentTimeMillis();
                // Also stops waiting when playback is no longer ready, still reporting that a wait
                // happened.
                if (!isReady()
                        || (!(time < millis)))
                    return true;
            }
        }
        // False means the frame was already late when called.
        return false;
    }


    /**
     * Seeks to the sync frame before timeUs and decodes without display until an output frame
     * lands within 50 ms of timeUs, then reports the outcome through callback; any Throwable
     * reports false.
     */
    public void decodeFrameAt(final long timeUs, final ResultCallback<Boolean> callback) {
        try {
            synchronized (lock) {
                // Reset so a failed search leaves the wall-clock anchor at zero.
                lastPresentationUs = 0;
                flush();
                trackExtractor.extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Flush comes first; the codec is configured and started again before any buffer
                // is dequeued.
                codec.configure(format, null, null, 0);
                codec.start();
                ByteBuffer[] inputBuffers = codec.getInputBuffers();
                boolean eos = false, success = false, sawInputEOS = false;
                // Stops on decoder end of stream, a match, finish, or a seek starting, in which
                // case false is reported.
                while (!eos && !success && !isFinished() && !isSeeking()) {
                    if (!sawInputEOS) {
                        int index = codec.dequeueInputBuffer(0L);
                        if (index >= 0) {
                            try {
                                ByteBuffer inputBuffer = inputBuffers[index];
                                inputBuffer.clear();
                                int sampleSize = trackExtractor.extractor.readSampleData(inputBuffer, 0);
                                long sampleTime = 0;
                                // A negative read means the extractor has no more samples, so an
                                // empty buffer flagged end of stream is queued instead.
                                if (sampleSize < 0) {
                                    sawInputEOS = true;
                                    sampleSize = 0;
                                } else {
                                    sampleTime = trackExtractor.extractor.getSampleTime();
                                }
                                codec.queueInputBuffer(index, 0, sampleSize, sampleTime, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                                // Advancing only after a real sample keeps the extractor on its
                                // last position once input ends.
                                if (!sawInputEOS) {
                                    trackExtractor.extractor.advance();
                                }
                            } catch (Throwable error) {
                                error.printStackTrace();
                                if (callback != null) {
                                    callback.accept(false);
                                }
                                return;
                            }
                        }
                    }
                    int index = codec.dequeueOutputBuffer(bufferInfo, 0L);
                    switch (index) {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:

                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

                            break;
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            break;

                        default:
                            if (index >= 0) {
                                if ((bufferInfo.flags
                                        & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    eos = true;
                                }
                                // lastPresentationUs is only updated for non-empty buffers because
                                // of the short-circuit; e.g. target 2000000 µs and a frame at
                                // 1966667 µs differ by 33333, under 50000, so it matches.
                                boolean doRender = (bufferInfo.size != 0
                                        && Math.abs((lastPresentationUs = bufferInfo.presentationTimeUs) - timeUs) < 50000);
                                if (doRender) {
                                    success = true;
                                }
                                // Frames are never rendered to a surface here; only their
                                // timestamps matter.
                                codec.releaseOutputBuffer(index, false);
                            }
                    }
                }
                if (callback != null) {
                    callback.accept(success);
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
            if (callback != null) {
                callback.accept(false);
            }
        }
    }

    @Override
    protected boolean decodeAndRender() {
        // Sleeping 1 ms keeps a polling caller from spinning while paused or unconfigured.
        if (isPaused() || !isConfigured()) {
            SystemClock.sleep(1);
            return false;
        }
        setDraining(false);
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        setState(2);
        // Backdates the start by the resume position so frame times map to wall time; with
        // lastPresentationUs at 3000000 µs a frame at 3033333 µs is due about 23 ms from now.
        long startTime = System.currentTimeMillis() - (lastPresentationUs / 1000L);
        if (callback != null) {
            callback.onPlaybackStart(this);
        }
        Logger.logDebugMessage(tag, "[sawOutputEOS:" + sawOutputEos + ",isReady:" + isReady() + "]");
        // Input end of stream carries over from the shared flag so a resumed call does not queue past it
        boolean inputDone = sawInputEos;
        // Label lets errors while rendering leave the loop from inside the switch.
        decodeLoop:
        while (!sawOutputEos && isReady() && (outputPending || needsRefresh)) {
            // With an audio track the frame state is refreshed before each pass.
            if (trackExtractor.hasAudio()) {
                refreshFrame();
            }
            synchronized (lock) {
                // Input stops after the end-of-stream buffer has been queued once.
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(10000L);
                    if (index >= 0) {
                        try {
                            ByteBuffer inputBuffer = inputBuffers[index];
                            int sampleSize = trackExtractor.extractor.readSampleData(inputBuffer, 0);
                            long sampleTime = 0;
                            // End of input sets both the local and the shared flag so later calls
                            // also skip input.
                            if (sampleSize < 0) {
                                inputDone = true;
                                sawInputEos = true;
                                sampleSize = 0;
                            } else {
                                sampleTime = trackExtractor.extractor.getSampleTime();
                            }
                            codec.queueInputBuffer(index, 0, sampleSize, sampleTime, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            if (!inputDone) {
                                trackExtractor.extractor.advance();
                            }
                        } catch (Exception ex) {
                            reportError(ex.toString());
                            break;
                        }
                    }
                }
                // Waits up to 10 ms for output so the loop does not spin.
                int index = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                switch (index) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:

                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:

                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        break;

                    default:
                        if (index >= 0) {
                            emptyReads = 0;
                            if ((bufferInfo.flags
                                    & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // Marks input done as well, which ends this loop and makes the
                                // method return true unless paused.
                                sawOutputEos = true;
                                sawInputEos = true;
                                Logger.logDebugMessage(tag, "[sawOutputEOS:" + sawOutputEos + "]");
                            }
                            // Empty buffers, such as a bare end-of-stream buffer, are released
                            // without delivering a frame.
                            boolean doRender = (bufferInfo.size != 0);
                            PlaybackClock clock;
                            if (doRender) {
                                Image image = null;
                                try {
                                    image = codec.getOutputImage(index);
                                    // Frames are only timed and delivered while playback is ready;
                                    // otherwise the buffer is released unshown.
                                    if (image != null) {
                                        if (isReady()) {
                                            long frameTimeUs = bufferInfo.presentationTimeUs;
                                            presentationTimeUs = frameTimeUs;
                                            renderedFrames += 1;
                                            // The pending refresh is cleared after this single
                                            // frame.
                                            if (needsRefresh) {
                                                // A pending refresh renders the frame right away
                                                renderImage(image, frameTimeUs);
                                                // After the refresh frame, the audio side is rewound
                                                // when its clock reports ready.
                                                if (trackExtractor.hasAudio() && peekFrame(2).ready) {
                                                    rewind();
                                                }
                                                needsRefresh = false;
                                            } else if (trackExtractor.hasAudio()) {
                                                // Compares this frame's time with the audio clock to
                                                // pick wait, show or drop.
                                                clock = peekFrame(2);
                                                // A clock below -10 ms means audio has no position
                                                // yet, so the frame waits for it, polling every 10
                                                // ms, and is then shown.
                                                if (clock.timeUs < -10000L) {
                                                    // Stall until the clock reports a valid position
                                                    while (isReady() && !isSeeking() && !clock.eos
                                                            && clock.timeUs < -10000L) {
                                                        SystemClock.sleep(10);
                                                        clock = peekFrame(2);
                                                    }
                                                    renderImage(image, presentationTimeUs);
                                                } else if (!clock.eos
                                                        && (clock.timeUs - presentationTimeUs) <= frameIntervalUs) {
                                                    // The clock is at most one frame interval ahead
                                                    // here; a frame more than two intervals ahead of the
                                                    // clock waits in one-interval sleeps, otherwise it
                                                    // is shown at once. At 30 fps, 33333 µs and 66666 µs
                                                    // are the limits.
                                                    if ((presentationTimeUs - clock.timeUs) > frameIntervalUs * 2L) {
                                                        // sleep until time
                                                        while (isReady() && !isSeeking() && !clock.eos && ((presentationTimeUs - clock.timeUs) > frameIntervalUs * 2L)) {
                                                            SystemClock.sleep(frameIntervalUs / 1000L);
                                                            clock = peekFrame(2);
                                                        }
                                                        renderImage(image, presentationTimeUs);
                                                    } else {
                                                        renderImage(image, presentationTimeUs);
                                                    }
                                                } else if (renderedFrames > 2) {
                                                    renderImage(image, presentationTimeUs);
                                                }
                                            } else {
                                                // sleep and render
                                                if (sleepUntil(startTime)) {
                                                    // Without audio, a frame that was waited for is
                                                    // shown.
                                                    renderImage(image, presentationTimeUs);
                                                } else if (renderedFrames > 3) {
                                                    renderImage(image, presentationTimeUs);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // On failure the image is closed and nulled here so the
                                    // finally block does not close it twice, and the buffer is
                                    // released before leaving the loop.
                                    reportError(ex.toString());
                                    if (image != null) {
                                        image.close();
                                        image = null;
                                    }
                                    try {
                                        codec.releaseOutputBuffer(index, false);
                                    } catch (Exception releaseError) {
                                        releaseError.printStackTrace();
                                    }
                                    break decodeLoop;
                                } finally {
                                    // Closing the image before releasing its buffer follows
                                    // MediaCodec's rule for images from getOutputImage.
                                    if (image != null) {
                                        image.close();
                                    }
                                }
                            }
                            if (index >= 0) {
                                codec.releaseOutputBuffer(index, false);
                            }
                            // Stores the last frame time so the next call resumes its clock from
                            // this point.
                            if (isPaused()) {
                                lastPresentationUs = presentationTimeUs;
                            }
                        }
                }
            }
        }
        // True only when decoder output reached end of stream and playback is not paused.
        return sawOutputEos && !isPaused();
    }

    @Override
    protected void setLooping(boolean isLooping) {
        super.setLooping(isLooping);
        // The state and event are sent whenever looping is set, even if playback has finished.
        if (isLooping) {
            setState(5);
            if (callback != null) {
                callback.onEvent(this, 5);
            }
        }
        // Restarting requires releasing the codec and flushing before the extractor seeks back to
        // time zero.
        if (isLooping && !isFinished()) {
            releaseCodec();
            flush();
            trackExtractor.extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Counts completed passes; audio is restarted only when the source has an audio track.
            loopCount += 1L;
            if (trackExtractor.hasAudio()) {
                restart();
            }
        }
    }

    @Override
    public int getMediaType() {
        return 1;
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Resets per-playback counters and the first-frame flag for a fresh start.
        lastRenderUs = -1;
        awaitingFirstFrame = true;
        lastPresentationUs = 0;
        renderedFrames = 0;
        emptyReads = 0;
    }

    @Override
    protected void readFormat() {
        super.readFormat();
        // Format details below are read only when the file has a video track.
        if (trackExtractor.hasVideo){
            // Capabilities of the chosen codec for this MIME type are passed with the format to
            // ImageUtils before the size is read.
            codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mimeType);
            ImageUtils.requestFlexibleYuv(format,codecCapabilities,mimeType);
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Bitrate comes from the track format when present, else from file metadata.
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            } else {
                // The format has no bitrate, so read it from the file's metadata
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The retriever reads the same source through its file descriptor, offset and
                    // length.
                    AssetFileDescriptor descriptor = trackExtractor.source.openDescriptor(context);
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    // A missing or non-numeric metadata value throws, is caught below and leaves
                    // bitrate unchanged.
                    bitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                } catch (Throwable error) {
                    error.printStackTrace();
                } finally {
                    try {
                        // Release runs whether or not the metadata read succeeded.
                        retriever.release();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }
            if(format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)){
                iFrameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
            }
            if(format.containsKey(MediaFormat.KEY_FRAME_RATE)){
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } else {
                // Falls back to 30 fps when the format gives no frame rate.
                frameRate = 30;
            }
            // E.g. a 10.5 s clip at 30 fps gives 10 * 30 = 300 frames.
            totalFrames = (durationUs / 1000000L) * frameRate;
            // frameRate must be nonzero here; at 30 fps this gives 33333 µs.
            frameIntervalUs = (1000000 / frameRate);
            // Rotation defaults to 0 degrees when the format has no rotation key.
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                rotationDegrees = format.getInteger(MediaFormat.KEY_ROTATION);
            } else {
                rotationDegrees = 0;
            }
            // onStart is only sent when a video track was found.
            if (callback != null) {
                callback.onStart(this);
            }
        }
    }

    @Override
    protected void start(ResultCallback<Boolean> callback) {
        super.start(callback);
    }
}
