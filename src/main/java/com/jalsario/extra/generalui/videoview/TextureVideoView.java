/*
 * Plays a file path with a MediaPlayer drawn on this TextureView and tracks two states:
 * currentState is where the player is, and targetState is what the caller last asked for.
 * openVideo builds and prepares a player only once both the path and the surface exist and no
 * player is held; it is tried from setVideoPath, start and onSurfaceTextureAvailable. onPrepared
 * starts playback only when targetState is PLAYING. Player events update both states and are
 * forwarded to the MediaPlayerCallback.
 */
package com.jalsario.extra.generalui.videoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import video.VideoScaleType;

/**
 * Plays one video file with a MediaPlayer on a TextureView. The player is prepared once both the path and the
 * surface are there; start/pause/resume may be called at any time and take effect when possible.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "TextureVideoView";

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mp);

        boolean onError(MediaPlayer mp, int what, int extra);

        void onCompletion(MediaPlayer mp);

        void onInfo(MediaPlayer mp, int what, int extra);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = -1;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoPath;
    private MediaPlayerCallback callback;
    private VideoScaleType scaleType = VideoScaleType.CENTER_CROP;
    private int currentState = STATE_IDLE;
    /**
     * What the caller last requested; onPrepared reads it to decide whether to start.
     */
    private int targetState = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private boolean looping;

    public TextureVideoView(Context context) {
        this(context, null, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void setScaleType(VideoScaleType scaleType) {
        this.scaleType = scaleType;
        updateTransform();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
        releasePlayer();
        // Resetting the target means the new video is prepared but not played until start().
        targetState = STATE_IDLE;
        openVideo();
    }

    public void start() {
        // Before preparation ends this only records the target, and onPrepared does the actual
        // start. For example, start() before the surface exists does nothing until
        // onSurfaceTextureAvailable prepares the video.
        targetState = STATE_PLAYING;
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        } else if (mediaPlayer == null) {
            openVideo();
        }
    }

    public void pause() {
        // Recording PAUSED also stops a player that is still preparing from being started in
        // onPrepared.
        targetState = STATE_PAUSED;
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
    }

    public void resume() {
        start();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void stop() {
        targetState = STATE_IDLE;
        if (isInPlaybackState()) {
            mediaPlayer.stop();
        }
        releasePlayer();
    }

    public void stopPlayback() {
        stop();
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 signals that no duration is known, unlike getCurrentPosition, which gives 0.
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    private boolean isInPlaybackState() {
        // COMPLETED counts as a playback state, so start() after the end calls MediaPlayer.start,
        // which plays again from the beginning.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        // Returns quietly until a path and a surface both exist, and never replaces a player that
        // is already held.
        if (videoPath == null || surface == null || mediaPlayer != null) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoPath);
            // PREPARING keeps isInPlaybackState false until onPrepared, so seek, pause and start
            // leave the player alone in the meantime.
            currentState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + videoPath, e);
            // Both states become ERROR, and the callback receives the player as it was when setup
            // failed.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set even when no player was held.
        currentState = STATE_IDLE;
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // TextureView stretches the frame to the view; undo that per scale type
        float sx = 1f;
        float sy = 1f;
        float videoRatio = (float) videoWidth / videoHeight;
        float viewRatio = (float) viewWidth / viewHeight;
        // For 1920×1080 video (ratio 1.78) in a 1080×1920 view (ratio 0.5625), center crop sets sx
        // to 1.78/0.5625 ≈ 3.16. That widens the stretched frame so its height fills the view and
        // the sides are cut off.
        if (scaleType == VideoScaleType.CENTER_CROP) {
            if (videoRatio > viewRatio) {
                sx = videoRatio / viewRatio;
            } else {
                sy = viewRatio / videoRatio;
            }
        } else if (scaleType == VideoScaleType.FIT_CENTER) {
            // In the same case, fit center sets sy to 0.5625/1.78 ≈ 0.316, so the frame is about
            // 607 pixels high, the height that fits its width to the view. Any other scale type
            // keeps 1 and 1 and shows the frame stretched.
            if (videoRatio > viewRatio) {
                sy = viewRatio / videoRatio;
            } else {
                sx = videoRatio / viewRatio;
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-fits on layout changes, since the view size is part of the ratio.
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Playback does not survive the surface. targetState is kept, so the next available
        // surface prepares a fresh player from position 0 and plays it if start had been
        // requested.
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        currentState = STATE_PREPARED;
        // The video size is read here as well as in onVideoSizeChanged, so the transform fits as
        // soon as the player is ready.
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        updateTransform();
        // The callback runs while the state is still PREPARED, before any automatic start.
        if (callback != null) {
            callback.onPrepared(mp);
        }
        if (targetState == STATE_PLAYING) {
            mp.start();
            currentState = STATE_PLAYING;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        // With no callback, or one that returns false, the error counts as unhandled; MediaPlayer
        // then calls onCompletion, which sets both states to COMPLETED.
        return callback != null && callback.onError(mp, what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        currentState = STATE_COMPLETED;
        targetState = STATE_COMPLETED;
        if (callback != null) {
            callback.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onInfo(mp, what, extra);
        }
        // Info events are always reported as handled, whatever the callback does.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateTransform();
        if (callback != null) {
            callback.onVideoSizeChanged(mp, width, height);
        }
    }
}
