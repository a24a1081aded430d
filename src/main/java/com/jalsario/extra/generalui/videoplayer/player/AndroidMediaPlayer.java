/*
 * Adapts the platform MediaPlayer to the VideoPlayerBase contract. Each control call passes
 * straight through, and the player's prepared, completion, error and size callbacks are forwarded
 * to the event listener held by the base class. That listener is read only when an event fires, so
 * it can be set or cleared after construction.
 */
package com.jalsario.extra.generalui.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/**
 * The default engine: the platform MediaPlayer.
 */
public class AndroidMediaPlayer extends VideoPlayerBase {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public AndroidMediaPlayer(Context context) {
        // The application context is stored, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        mediaPlayer.setOnPreparedListener(mp -> {
            if (eventListener != null) eventListener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (eventListener != null) eventListener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (eventListener != null) eventListener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (eventListener != null) eventListener.onVideoSizeChanged(width, height);
        });
    }

    @Override
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(context, Uri.parse(path));
        } catch (Exception e) {
            // Any failure to set the source is reported as an error event rather than thrown to
            // the caller.
            if (eventListener != null) eventListener.onError();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            if (eventListener != null) eventListener.onError();
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public void seekTo(long positionMs) {
        // The long is narrowed to int, so positions above Integer.MAX_VALUE milliseconds wrap.
        mediaPlayer.seekTo((int) positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }
}
