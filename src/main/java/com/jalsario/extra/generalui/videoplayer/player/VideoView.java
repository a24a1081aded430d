/*
 * Plays one url in a TextureView. start() builds an engine from the factory, or a
 * platform-MediaPlayer engine when no factory is set, hands it the surface and the url, and
 * prepares it; from then on the engine's callbacks drive the play state. playState gates every
 * control call, and each change to it goes through setPlayState, which notifies the listener. The
 * surface and the engine can arrive in either order, and both paths connect them. The video and
 * view sizes feed applyScale, which keeps the frame's aspect ratio.
 */
package com.jalsario.extra.generalui.videoplayer.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A view that plays one video url into a TextureView through a {@link VideoPlayerBase} engine
 * and reports its play states.
 */
public class VideoView<P extends VideoPlayerBase> extends FrameLayout
        implements VideoPlayerBase.PlayerEventListener, TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final int PLAYER_NORMAL = 10;

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    /** Play-state and player-state changes. */
    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    private PlayerFactory<P> playerFactory;
    private P player;
    private String url;
    private int playState = STATE_IDLE;
    private int screenScaleType = SCREEN_SCALE_DEFAULT;
    private int videoWidth;
    private int videoHeight;
    private boolean looping;
    private Surface surface;
    private final TextureView textureView;
    private OnStateChangeListener stateChangeListener;

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerFactory(PlayerFactory<P> playerFactory) {
        this.playerFactory = playerFactory;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) player.setLooping(looping);
    }

    public void setScreenScaleType(int screenScaleType) {
        this.screenScaleType = screenScaleType;
        applyScale();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /** Starts playback: prepares the url first, or resumes when paused or completed. */
    @SuppressWarnings("unchecked")
    public void start() {
        // A new engine is built when there is none, or when the state is idle or failed; a url is
        // required, and any old engine is released first so its events stop. While preparing or
        // playing, neither branch runs and the call does nothing.
        if (player == null || playState == STATE_IDLE || playState == STATE_ERROR) {
            if (url == null || url.isEmpty()) return;
            releasePlayer();
            player = playerFactory != null ? playerFactory.createPlayer(getContext())
                    : (P) new AndroidMediaPlayer(getContext());
            player.setPlayerEventListener(this);
            player.setLooping(looping);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) player.setSurface(surface);
            player.setDataSource(url);
            // PREPARING is set before prepareAsync; onPrepared then moves the state on to PREPARED
            // and PLAYING.
            setPlayState(STATE_PREPARING);
            player.prepareAsync();
        } else if (playState == STATE_PAUSED || playState == STATE_PLAYBACK_COMPLETED
                || playState == STATE_PREPARED) {
            // A finished video restarts from the beginning.
            if (playState == STATE_PLAYBACK_COMPLETED) player.seekTo(0);
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    /** Same as {@link #start()}. */
    public void play() {
        start();
    }

    public void pause() {
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (player != null && playState == STATE_PAUSED) {
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (player != null) {
            // The listener is detached before release, so events the old engine still delivers do
            // not change this view's state.
            player.setPlayerEventListener(null);
            player.release();
            player = null;
        }
    }

    public void seekTo(long positionMs) {
        // Seeking is refused while no media is loaded or ready, that is when idle, preparing or
        // failed.
        if (player != null && playState != STATE_IDLE && playState != STATE_PREPARING && playState != STATE_ERROR) {
            player.seekTo(positionMs);
        }
    }

    public long getCurrentPosition() {
        // Reports 0 when idle or failed; while preparing, the engine is still asked.
        return player != null && playState != STATE_IDLE && playState != STATE_ERROR ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && playState != STATE_IDLE && playState != STATE_ERROR ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && playState == STATE_PLAYING && player.isPlaying();
    }

    public int getCurrentPlayState() {
        return playState;
    }

    /**
     * Notifies on every call, even when the state is unchanged; onPrepared sends PREPARED and then
     * PLAYING back to back.
     */
    private void setPlayState(int state) {
        playState = state;
        if (stateChangeListener != null) stateChangeListener.onPlayStateChanged(state);
    }

    // ---- engine events ----

    @Override
    public void onPrepared() {
        // Playback starts as soon as preparation ends, with no further start() call.
        setPlayState(STATE_PREPARED);
        if (player != null) {
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    @Override
    public void onCompletion() {
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyScale();
    }

    /**
     * TextureView stretches the frame to fill the view, and this matrix scales it back to the
     * video's aspect. For 1920×1080 video in a 1080×1080 view, sx is 0.5625 and sy is 1. The
     * default mode takes the smaller value, giving scales of 1 and 0.5625, which is a centred
     * 1080×607.5 picture. Center crop takes the larger value, giving 1.78 and 1, so the sides are
     * cut off.
     */
    private void applyScale() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Nothing is applied until both sizes are known; the surface and video-size callbacks call
        // this again later.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
        float sx = (float) viewWidth / videoWidth;
        float sy = (float) viewHeight / videoHeight;
        // Any type other than center crop fits the whole frame inside the view.
        float scale = screenScaleType == SCREEN_SCALE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    // ---- surface ----

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        // The engine is cut off from the surface before that surface is released.
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapping it
        // is released here, and a later texture builds a new one.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
