package app.video.playback;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import callback.ResultCallback;

/**
 * One track of a MediaSource decoded by MediaCodec on a thread of its own. Subclasses decode and
 * hand on the output in decodeAndRender; this class owns the extractor, the codec, the thread and
 * the play state. States: 0 ready, 2 playing, 3 stopped, 5 looped. The callback (the player)
 * receives start, samples, end and errors, and supplies the other track's position as clock.
 */
public abstract class BaseDecoder {
    protected final Context context;
    public TrackExtractor trackExtractor;
    protected MediaCodec codec;
    protected MediaFormat format;
    protected String mimeType;
    protected final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected final Object lock = new Object();
    public Object frameLock = new Object();
    public CyclicBarrier startBarrier;
    public CyclicBarrier stopBarrier;
    public CyclicBarrier seekBarrier;
    public CodecCallback callback;
    public String tag;

    protected volatile long presentationTimeUs;
    public volatile long decodedPosition;
    public long durationUs;
    protected long loopCount;
    protected volatile boolean sawInputEos;
    protected volatile boolean sawOutputEos;
    protected volatile boolean outputPending;
    protected volatile boolean needsRefresh;
    public volatile boolean eos;
    public volatile boolean playing;
    public volatile boolean paused;

    private volatile int state;
    private volatile boolean configured;
    private volatile boolean finished;
    private volatile boolean seeking;
    private volatile boolean ended;
    private volatile boolean failed;
    protected volatile boolean looping;
    protected volatile boolean muted;
    protected volatile boolean videoEnabled = true;
    private Thread worker;

    protected BaseDecoder(Context context, MediaSource source) {
        this.context = context;
        this.tag = getClass().getSimpleName();
        this.trackExtractor = new TrackExtractor(context, source);
    }

    /**
     * 1 for video, 2 for audio.
     */
    public abstract int getMediaType();

    /**
     * Decodes until the output ends or playback stops; true when the output reached its end.
     */
    protected abstract boolean decodeAndRender();

    protected MediaFormat trackFormat() {
        return getMediaType() == 1 ? trackExtractor.videoFormat : trackExtractor.audioFormat;
    }

    protected int trackIndex() {
        return getMediaType() == 1 ? trackExtractor.videoTrack : trackExtractor.audioTrack;
    }

    /**
     * Prepares on a new thread; callback gets whether the codec is ready.
     */
    public void prepareAsync(ResultCallback<Boolean> callback) {
        new Thread(() -> start(callback), tag + "-prepare").start();
    }

    protected void start(ResultCallback<Boolean> callback) {
        boolean ok = false;
        try {
            MediaFormat trackFormat = trackFormat();
            if (trackFormat != null && !finished) {
                trackExtractor.selectTrack(trackIndex());
                format = trackFormat;
                mimeType = format.getString(MediaFormat.KEY_MIME);
                durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L;
                codec = MediaCodec.createDecoderByType(mimeType);
                readFormat();
                configureCodec();
                ok = true;
            }
        } catch (Throwable error) {
            failed = true;
            reportError(error.toString());
        }
        if (callback != null) {
            callback.accept(ok);
        }
        if (ok) {
            worker = new Thread(this::runLoop, tag + "-decode");
            worker.start();
        }
    }

    /**
     * Called once the codec exists and before it is configured.
     */
    protected void readFormat() {
    }

    private void configureCodec() {
        codec.configure(format, null, null, 0);
        codec.start();
        configured = true;
    }

    private void runLoop() {
        boolean started = false;
        while (!finished) {
            if (isPaused() || !isConfigured()) {
                started = false;
                SystemClock.sleep(5);
                continue;
            }
            if (!started) {
                awaitBarrier(startBarrier);
                started = true;
            }
            boolean end = decodeAndRender();
            if (end && !finished) {
                eos = true;
                if (looping) {
                    setLooping(true);
                } else {
                    ended = true;
                    setState(3);
                    setPaused(true);
                    awaitBarrier(stopBarrier);
                    if (callback != null) {
                        callback.onEnd(this);
                    }
                }
            }
        }
    }

    /**
     * Waits for the other track of the same file; a file without audio has no other track.
     */
    private void awaitBarrier(CyclicBarrier barrier) {
        if (barrier == null || !trackExtractor.hasAudio()) {
            return;
        }
        try {
            barrier.await(1, TimeUnit.SECONDS);
        } catch (Exception ignored) {
            // A reset or a timeout lets this track go on alone.
        }
    }

    public void setState(int state) {
        this.state = state;
        playing = state == 2;
    }

    public int getState() {
        return state;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused || state == 3;
    }

    /**
     * With value true, the first frame decoded after the pause is shown at once instead of being
     * paced against the clock.
     */
    public void applyPause(boolean value) {
        needsRefresh = value;
    }

    protected void setDraining(boolean draining) {
        outputPending = !draining;
    }

    public boolean isConfigured() {
        return configured && codec != null;
    }

    public boolean isReady() {
        return isConfigured() && !finished && !seeking && !isPaused();
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isPlayable() {
        return trackExtractor != null && trackExtractor.hasVideo && !failed;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    protected void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The other track's position, used as clock (type 1 video, 2 audio).
     */
    protected PlaybackClock peekFrame(int mediaType) {
        return PlaybackClock.of(callback != null ? callback.getStats(mediaType) : null);
    }

    /**
     * Publishes the position decoded so far.
     */
    protected void refreshFrame() {
        decodedPosition = presentationTimeUs;
    }

    /**
     * Starts the track again from its first sync sample, keeping the codec running.
     */
    protected void rewind() {
        trackExtractor.extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        sawInputEos = false;
        presentationTimeUs = 0L;
        decodedPosition = 0L;
    }

    protected void reportError(String message) {
        if (callback != null) {
            callback.onError(this, message);
        }
    }

    /**
     * Drops the frames queued in the codec.
     */
    protected void flush() {
        if (isConfigured()) {
            try {
                codec.flush();
            } catch (IllegalStateException error) {
                error.printStackTrace();
            }
        }
        sawInputEos = false;
        sawOutputEos = false;
    }

    /**
     * Builds a new codec for the same format after releaseCodec.
     */
    protected void restart() {
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
            configureCodec();
            ended = false;
            eos = false;
        } catch (Throwable error) {
            reportError(error.toString());
        }
    }

    protected void releaseCodec() {
        configured = false;
        MediaCodec old = codec;
        codec = null;
        if (old != null) {
            try {
                old.stop();
            } catch (Throwable ignored) {
            }
            old.release();
        }
    }

    /**
     * Moves to positionUs (the sync sample at or before it); callback gets whether it worked.
     */
    public void seekTo(long positionUs, ResultCallback<Boolean> callback) {
        boolean ok = false;
        seeking = true;
        try {
            synchronized (lock) {
                flush();
                trackExtractor.extractor.seekTo(positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                presentationTimeUs = positionUs;
                decodedPosition = positionUs;
                eos = false;
                ended = false;
                needsRefresh = true;
                ok = true;
            }
        } catch (Throwable error) {
            reportError(error.toString());
        } finally {
            seeking = false;
        }
        awaitBarrier(seekBarrier);
        if (callback != null) {
            callback.accept(ok);
        }
    }

    protected void resetState() {
        presentationTimeUs = 0L;
        decodedPosition = 0L;
        sawInputEos = false;
        sawOutputEos = false;
        outputPending = false;
        needsRefresh = false;
        eos = false;
        ended = false;
        playing = false;
    }

    /**
     * Stops the decode thread and frees the codec; the track stays open.
     */
    public void reset() {
        finished = true;
        Thread thread = worker;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        worker = null;
        synchronized (lock) {
            releaseCodec();
        }
        resetState();
        setState(3);
    }

    public void release() {
        reset();
        if (trackExtractor != null) {
            trackExtractor.release();
        }
    }
}
