/*
 * Plays one media source with a video decoder, plus an audio decoder when the source has an audio
 * track, and relays their callbacks to a PlaybackListener and a SampleListener. reopen closes the
 * old decoders on a background executor, builds new ones that share a lock and three two-party
 * barriers, and prepares them. Unless it is restarting, it also loads a folder of cached frame
 * files keyed by number, and fills that folder through SeekFrameCache when it is empty. Scrubbing
 * takes two steps: seekAndRender shows the nearest cached frame at once and marks a seek pending.
 * Then seek runs the real decoder seek on a worker thread and leaves both decoders paused.
 */
package app.video.playback;

import android.content.Context;

import com.SelneTix.tools.Logger;
import app.callavel.FileUtils;
import app.callavel.SeekFrameCache;
import app.makeup.CallaVelProcessor;
import executor.BackgroundExecutor;
import callback.ResultCallback;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

public class VideoPlayer implements CodecCallback {
    private final static String TAG = "t";
    public MediaSource source;
    Context context;
    /**
     * This lock and the three barriers below are handed to both decoders in setupDecoders, so the
     * two decoders wait on the same objects.
     */
    Object frameLock = new Object();
    public long position;
    public VideoFrameDecoder primaryDecoder;
    AudioDecoder secondaryDecoder;
    CyclicBarrier startBarrier = new CyclicBarrier(2);
    CyclicBarrier stopBarrier = new CyclicBarrier(2);
    CyclicBarrier seekBarrier = new CyclicBarrier(2);
    SeekFrameCache cacheManager;
    /**
     * Set by seekAndRender and cleared by seek. seek only runs the decoder seek while this is
     * true.
     */
    boolean seekPending;
    /**
     * When true, setupDecoders skips scanning and rebuilding the frame cache. The flag is also
     * passed on to onReady.
     */
    boolean restart;
    /**
     * Holds the result of the last video prepare and is cleared by clearDecoders.
     */
    boolean prepared;
    private PlaybackListener playbackListener;
    private SampleListener sampleListener;
    /**
     * Maps cached frame file paths by the number in the file name before .mp4. Its monitor also
     * orders clearing of the cache directory against scanning.
     */
    private final Map<Long, String> cacheFiles = new ConcurrentHashMap<>();
    public boolean playable = true;
    boolean muted;
    float volume = 1f;
    Object decoderLock = new Object();
    boolean videoEnabled = true;
    /**
     * The thread running the latest seek. A new seek interrupts and joins it before starting.
     */
    Thread worker;

    public VideoPlayer(Context context) {
        this.context = context;
        this.cacheManager = new SeekFrameCache(context);
    }

    /**
     * Each decoder gets its own copy of the MediaSource, so the decoders and this.source hold
     * separate descriptors. The muted, volume and video-enabled settings stored on the player are
     * applied again here, so they carry over through a reopen. When the source has no video track,
     * no audio decoder is built and the video decoder gets no callback, lock or barriers.
     */
    private void setupDecoders(MediaSource source) {
        this.source = source;
        this.primaryDecoder = new VideoFrameDecoder(context, new MediaSource(source.path, source.sourceType));
        this.secondaryDecoder = null;
        this.primaryDecoder.setMuted(muted);
        this.primaryDecoder.setVideoEnabled(videoEnabled);
        if (primaryDecoder.trackExtractor.hasVideo) {
            if (!restart) {
                // Asset sources first clear the cache directory on the background executor and
                // then scan it. Other source types scan the existing directory directly.
                if (1 == source.sourceType) {
                    BackgroundExecutor.getInstance().execute(() -> cacheAndOpen(source));
                } else {
                    openAsync(source, null);
                }
            }
            this.primaryDecoder.frameLock = frameLock;
            this.primaryDecoder.startBarrier = startBarrier;
            this.primaryDecoder.seekBarrier = seekBarrier;
            this.primaryDecoder.stopBarrier = stopBarrier;
            this.primaryDecoder.callback = this;
            if (primaryDecoder.trackExtractor.hasAudio()) {
                secondaryDecoder = new AudioDecoder(context, new MediaSource(source.path, source.sourceType));
                secondaryDecoder.setMuted(muted);
                secondaryDecoder.setVolume(volume);
                secondaryDecoder.setVideoEnabled(videoEnabled);
                secondaryDecoder.frameLock = frameLock;
                secondaryDecoder.startBarrier = startBarrier;
                secondaryDecoder.stopBarrier = stopBarrier;
                secondaryDecoder.seekBarrier = seekBarrier;
                secondaryDecoder.callback = this;
            }
        }
    }

    private void storeReady(ResultCallback<Boolean> callback, Boolean ok) {
        prepared = ok;
        if (null != callback) {
            callback.accept(ok);
        }
    }

    /**
     * A non-empty cache counts as loaded and reports start at once. An empty cache starts a cache
     * build, and start is reported only after that build finishes.
     */
    private void onReloaded(ResultCallback<Boolean> callback, MediaSource source, Boolean ok) {
        if (ok) {
            if (null != playbackListener) {
                playbackListener.onStart();
            }
            if (null != callback) {
                callback.accept(Boolean.TRUE);
            }
        } else {
            reopenCache(source, callback);
        }
    }

    /**
     * Runs on the background executor. It reports TRUE after the cache builder is stopped and both
     * decoders are released.
     */
    private void closeAll(final ResultCallback<Boolean> callback) {
        if (null != cacheManager) {
            cacheManager.stop();
        }
        if (null != primaryDecoder) {
            primaryDecoder.release();
        }
        if (null != secondaryDecoder) {
            secondaryDecoder.release();
        }
        if (null != callback) {
            callback.accept(Boolean.TRUE);
        }
    }

    /**
     * Holds decoderLock so that clearDecoders cannot reset the decoders while they are being
     * rebuilt. Only the video prepare result reaches the caller and sets prepared. A source
     * without video answers FALSE and prepares nothing.
     */
    private void reopenOnReady(boolean restart, MediaSource source, ResultCallback<Boolean> callback, Boolean closed) {
        synchronized (decoderLock) {
            this.restart = restart;
            setupDecoders(source);
            if (null != primaryDecoder.trackExtractor
                    && primaryDecoder.trackExtractor.hasVideo) {
                primaryDecoder.prepareAsync(ok -> storeReady(callback, ok));
                if (primaryDecoder.trackExtractor.hasAudio()) {
                    secondaryDecoder.prepareAsync(VideoPlayer::ignoreResult);
                }
            } else {
                if (null != callback) {
                    callback.accept(Boolean.FALSE);
                }
            }
        }
    }

    private static void ignoreResult(Boolean ok) {
        // ignore result
    }

    /**
     * Clearing the directory while holding the cacheFiles monitor means a scan cannot list files
     * until the clearing has ended.
     */
    private void cacheAndOpen(MediaSource source) {
        synchronized (cacheFiles) {
            SeekFrameCache.clearCacheDir();
            // scan exists cache
            openAsync(source, null);
        }
    }

    /**
     * Rebuilds cacheFiles from the plain files in the cache directory whose names contain .mp4,
     * each keyed by the number before it; for example, 2000000.mp4 becomes key 2000000. The
     * callback gets true only when at least one file was found. It gets false when the directory
     * is missing or holds no such file.
     */
    private void scanCache(ResultCallback<Boolean> callback) {
        synchronized (cacheFiles) {
            clearCache();
            File root = new File(SeekFrameCache.resolveCacheDir(context));
            boolean cached = false;
            if (root.exists()) {
                File[] subFiles = root.listFiles();
                if (null != subFiles) {
                    for (File f : subFiles) {
                        if (!f.isDirectory()) {
                            int pos = f.getName().indexOf(".mp4");
                            if (-1 != pos) {
                                cacheFiles.put(Long.valueOf(f.getName().substring(0, pos)), f.getAbsolutePath());
                            }
                        }
                    }
                    cached = !cacheFiles.isEmpty();
                }
            }
            if (null != callback) {
                callback.accept(cached);
            }
        }
    }

    /**
     * Ends every seek: both decoders are flagged paused, and the listener's onPause runs before
     * the caller's callback.
     */
    private void onPaused(ResultCallback<Boolean> callback, Boolean ret) {
        primaryDecoder.paused = true;
        if (null != secondaryDecoder) {
            secondaryDecoder.paused = true;
        }
        if (null != playbackListener) {
            playbackListener.onPause();
        }
        if (null != callback) {
            callback.accept(ret);
        }
    }

    /**
     * Runs on the worker thread. The barriers are reset first; CyclicBarrier.reset breaks any wait
     * left over from before the seek. The audio decoder is prepared for the same position before
     * the video seek starts.
     */
    private void seekInternal(long position, ResultCallback<Boolean> callback) {
        startBarrier.reset();
        stopBarrier.reset();
        seekBarrier.reset();
        if (primaryDecoder.trackExtractor.hasAudio() && null != secondaryDecoder) {
            secondaryDecoder.prepareSeek(position);
        }
        primaryDecoder.seekTo(position, result -> onPaused(callback, result));
    }

    /**
     * If the join is interrupted or the new thread fails to start, the callback receives FALSE.
     */
    private void seekAsync(final long position, final ResultCallback<Boolean> callback) {
        try {
            if (null != worker && worker.isAlive()) {
                worker.interrupt();
                worker.join();
                worker = null;
            }
            worker = new Thread(() -> seekInternal(position, callback));
            worker.start();
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.accept(Boolean.FALSE);
            }
        }
    }

    private void scanCacheAsync(ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> scanCache(callback));
    }

    /**
     * Picks the key closest to the position, in the same units as the file-name keys. For example,
     * with keys 0, 2000000 and 4000000 and position 2900000, the distances are 2900000, 900000 and
     * 1100000, so 2000000 is chosen. When two keys tie, the first one met in map order wins.
     */
    private byte[] loadNearestFrame(long position) {
        // The starting limit is 100,000,000. A key further away than this is never picked, and in
        // that case timestamp stays 0.
        long target = 100000 * 1000;
        long timestamp = 0;
        for (Map.Entry<Long, String> entry : cacheFiles.entrySet()) {
            if (Math.abs(position - entry.getKey()) < target) {
                timestamp = entry.getKey();
                target = Math.abs(position - timestamp);
            }
        }
        return FileUtils.readFileBytes(cacheFiles.get(timestamp));
    }

    private void applyPause(boolean value) {
        if (null != primaryDecoder) {
            primaryDecoder.applyPause(value);
        }
        if (null != secondaryDecoder) {
            secondaryDecoder.applyPause(value);
        }
    }

    private void openAsync(MediaSource source, ResultCallback<Boolean> callback) {
        scanCacheAsync(ok -> onReloaded(callback, source, ok));
    }

    private void closeAsync(ResultCallback<Boolean> callback) {
        BackgroundExecutor.getInstance().execute(() -> closeAll(callback));
    }

    /**
     * Builds the cache with SeekFrameCache on a fresh copy of the source, replacing any earlier
     * progress listener. When the build finishes, the directory is scanned again, then onStart and
     * the callback run with the scan result.
     */
    private void reopenCache(MediaSource source, ResultCallback<Boolean> callback) {
        cacheManager.progressListener = new SeekFrameCache.ProgressListener() {
            private void notifyResult(ResultCallback<Boolean> callback, Boolean ok) {
                if (null != playbackListener) {
                    playbackListener.onStart();
                }
                if (null != callback) {
                    callback.accept(ok);
                }
            }

            @Override
            public void onFrameCached(int frames, long totalFrames, int type) {
                // no implement
            }

            @Override
            public void onCacheFinished(boolean realtime) {
                scanCacheAsync(ok -> notifyResult(callback, ok));
            }
        };
        cacheManager.start(new MediaSource(source.path, source.sourceType));
    }

    /**
     * Puts the video decoder, and the audio decoder when the source has audio, into state 3 with
     * the paused flag set.
     */
    public synchronized void pause() {
        if (null != primaryDecoder) {
            primaryDecoder.setState(3);
            primaryDecoder.setPaused(true);
            if (null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio()) {
                if (null != secondaryDecoder) {
                    secondaryDecoder.setState(3);
                    secondaryDecoder.setPaused(true);
                }
            }
        }
    }

    public boolean hasAudio() {
        return null != primaryDecoder && null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio();
    }

    public boolean isPlayable() {
        if (null == primaryDecoder) {
            return false;
        }
        return primaryDecoder.isPlayable();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return null != primaryDecoder && primaryDecoder.playing;
    }

    /**
     * Same as pause but without setting the paused flag.
     */
    public synchronized void stop() {
        if (null != primaryDecoder) {
            primaryDecoder.setState(3);
            if (null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio()) {
                if (null != secondaryDecoder) {
                    secondaryDecoder.setState(3);
                }
            }
        }
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        if (null != primaryDecoder) {
            primaryDecoder.setVideoEnabled(videoEnabled);
        }
        if (null != secondaryDecoder) {
            secondaryDecoder.setVideoEnabled(videoEnabled);
        }
    }

    public void pushSample(byte[] sample, int w, int h, long timeUs) {
        if (null != sampleListener) {
            sampleListener.onSample(sample, w, h, timeUs);
        }
    }

    /**
     * Sends the new listeners what a fresh start would send: onReady for the video decoder of the
     * singleton's player, then onEnd, then onStart.
     */
    public void reattach(final PlaybackListener playbackListener, SampleListener sampleListener) {
        setListeners(playbackListener, sampleListener);
        onStart(PlaybackController.getInstance().getPlayer().primaryDecoder);
        onEnd(null);
        if (null != playbackListener) {
            playbackListener.onStart();
        }
    }

    /**
     * Resets the decoders, closes the source's descriptor and empties the in-memory cache map. The
     * cached files on disk are left in place.
     */
    public void releaseAll() {
        closeSource();
        clearCache();
    }

    public void closeSource() {
        clearDecoders();
        if (null != source) {
            source.close();
        }
    }

    /**
     * Turns video output back on and puts both decoders into state 0, unpaused.
     */
    public synchronized void resume() {
        Logger.logDebugMessage(TAG, "resume");
        applyPause(true);
        setVideoEnabled(true);
        if (null != primaryDecoder) {
            primaryDecoder.setState(0);
            primaryDecoder.setPaused(false);
            if (null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio()) {
                if (null != secondaryDecoder) {
                    secondaryDecoder.setState(0);
                    secondaryDecoder.setPaused(false);
                }
            }
        }
    }

    /**
     * Does nothing until a cache scan has found files. Decoders that are not already seeking go to
     * state 3. The nearest cached frame is then pushed with the video decoder's size, and the flag
     * lets the next seek call run.
     */
    public void seekAndRender(CallaVelProcessor renderer, long position) {
        if (cacheFiles.isEmpty()) {
            return;
        }
        if (null == primaryDecoder) {
            return;
        }
        if (!primaryDecoder.isSeeking()) {
            primaryDecoder.setState(3);
        }
        if (null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio()) {
            if (!secondaryDecoder.isSeeking()) {
                secondaryDecoder.setState(3);
            }
        }
        byte[] buffer = loadNearestFrame(position);
        if (null != buffer) {
            renderer.updateEffectsTime(position, true);
            pushSample(buffer, primaryDecoder.width, primaryDecoder.height, position);
        }
        seekPending = true;
    }

    /**
     * The decoder seek runs on a new thread only after a seekAndRender call; otherwise the
     * callback gets FALSE at once. Both branches clear the flag, so each seekAndRender allows one
     * seek.
     */
    public void seek(final long position, final ResultCallback<Boolean> callback) {
        if (null != primaryDecoder && seekPending) {
            seekPending = false;
            new Thread(() -> seekAsync(position, callback)).start();
        } else {
            seekPending = false;
            if (null != callback) {
                callback.accept(Boolean.FALSE);
            }
        }
    }

    /**
     * Only the video decoder's start (media type 1) reaches the sample listener, together with the
     * restart flag.
     */
    @Override
    public void onStart(BaseDecoder owner) {
        if (1 == owner.getMediaType()) {
            if (null != sampleListener) {
                sampleListener.onReady(owner, restart);
            }
        }
    }

    /**
     * Speed, like looping below, reaches only the current audio decoder and is not stored for a
     * later source.
     */
    public void setSpeed(float speed) {
        if (null != secondaryDecoder) {
            secondaryDecoder.setSpeed(speed);
        }
    }

    /**
     * Audio samples are dropped. Video samples are sent with the video decoder's current width and
     * height.
     */
    @Override
    public void onSample(BaseDecoder owner, byte[] sample, long timeUs) {
        if (1 == owner.getMediaType()) {
            pushSample(sample, primaryDecoder.width, primaryDecoder.height, timeUs);
        }
    }

    /**
     * prepared turns false at once, and the barriers are reset so that any waiting decoder breaks
     * out before the decoders are reset under decoderLock.
     */
    public void clearDecoders() {
        prepared = false;
        startBarrier.reset();
        stopBarrier.reset();
        synchronized (decoderLock) {
            if (null != primaryDecoder) {
                primaryDecoder.reset();
            }
            if (null != secondaryDecoder) {
                secondaryDecoder.reset();
            }
        }
    }

    @Override
    public void onEnd(BaseDecoder owner) {
        if (null != sampleListener) {
            sampleListener.onEnd();
        }
    }

    /**
     * Unknown types, and audio when the source has none, get a placeholder with -1 positions and
     * duration.
     */
    @Override
    public FrameSample getStats(int mediaType) {
        if (1 == mediaType) {
            return new FrameSample(primaryDecoder.decodedPosition, position, primaryDecoder.durationUs,
                    primaryDecoder.isEnded(), primaryDecoder.eos, primaryDecoder.playing);
        } else if (2 == mediaType) {
            if (null != primaryDecoder.trackExtractor && primaryDecoder.trackExtractor.hasAudio()) {
                return new FrameSample(secondaryDecoder.getPosition(context), position,
                        secondaryDecoder.durationUs, secondaryDecoder.isEnded(), secondaryDecoder.eos, secondaryDecoder.playing);
            }
        }
        return new FrameSample(-1, -1, -1, true, false, true);
    }

    /**
     * Only event type 5 is acted on, and it reaches the listener as onStop.
     */
    @Override
    public void onEvent(BaseDecoder owner, int eventType) {
        if (5 == eventType) {
            if (null != playbackListener) {
                playbackListener.onStop();
            }
        }
    }

    /**
     * Any decoder error rebuilds the decoders from the same source, with the current restart flag
     * and no callback.
     */
    @Override
    public void onError(BaseDecoder owner, String error) {
        Logger.logDebugMessage(TAG, "codecError[tag:" + owner.tag + ",msg:" + error + "]");
        if (null != source) {
            reopen(source, restart, null);
        }
    }

    protected void setListeners(final PlaybackListener playbackListener, SampleListener sampleListener) {
        this.playbackListener = playbackListener;
        this.sampleListener = sampleListener;
    }

    public void setLooping(boolean looping) {
        if (null != secondaryDecoder) {
            secondaryDecoder.setLooping(looping);
        }
    }

    protected void clearCache() {
        cacheFiles.clear();
    }

    /**
     * Closing and rebuilding run in order on the background executor. The callback gets the video
     * prepare result, or FALSE when the source has no video.
     */
    public void reopen(MediaSource source, boolean restart, ResultCallback<Boolean> callback) {
        closeAsync(closed -> reopenOnReady(restart, source, callback, closed));
    }

    /**
     * Stored for decoders built by a later reopen, and applied to the current decoders now.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (null != primaryDecoder) {
            primaryDecoder.setMuted(muted);
        }
        if (null != secondaryDecoder) {
            secondaryDecoder.setMuted(muted);
        }
    }

    /** The audio's volume, 0 to 1, kept for the decoders of a later source too. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (null != secondaryDecoder) {
            secondaryDecoder.setVolume(volume);
        }
    }
}
