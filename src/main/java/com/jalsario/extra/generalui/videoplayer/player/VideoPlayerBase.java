package com.jalsario.extra.generalui.videoplayer.player;

import android.view.Surface;

/**
 * A playback engine behind {@link VideoView}: plays one source into a surface and reports its
 * events to the view.
 */
public abstract class VideoPlayerBase {

    /** Engine events, handed to the view. */
    public interface PlayerEventListener {
        void onPrepared();

        void onCompletion();

        void onError();

        void onVideoSizeChanged(int width, int height);
    }

    protected PlayerEventListener eventListener;

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.eventListener = listener;
    }

    public abstract void setDataSource(String path);

    /** Starts preparing the source; {@link PlayerEventListener#onPrepared()} follows. */
    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void release();

    public abstract void seekTo(long positionMs);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract void setSurface(Surface surface);

    public abstract void setLooping(boolean looping);
}
