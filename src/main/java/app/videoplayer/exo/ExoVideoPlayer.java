/*
 * Adapts an ExoPlayer instance to the VideoView engine base class. Control calls are forwarded
 * straight to the player. The class registers itself as the player's listener, so state, error and
 * size callbacks become calls on the inherited eventListener. The preparing flag links
 * prepareAsync to onPrepared, so only the first ready state after a prepare reports prepared.
 * setDataSource has to come before prepareAsync for the player to have an item to load.
 */
package app.videoplayer.exo;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.jalsario.extra.generalui.videoplayer.player.VideoPlayerBase;

/**
 * A VideoView engine on ExoPlayer.
 */
public class ExoVideoPlayer extends VideoPlayerBase implements Player.Listener {
    private final ExoPlayer player;
    /**
     * Set by prepareAsync and cleared on the next ready state. Without it, every later return to
     * ready, such as after a seek or buffering, would fire onPrepared again.
     */
    private boolean preparing;

    public ExoVideoPlayer(Context context) {
        // The builder gets the application context, so the player is given no reference to the
        // context passed in.
        player = new ExoPlayer.Builder(context.getApplicationContext()).build();
        player.addListener(this);
    }

    @Override
    public void setDataSource(String path) {
        player.setMediaItem(MediaItem.fromUri(path));
    }

    @Override
    public void prepareAsync() {
        preparing = true;
        player.prepare();
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void release() {
        // The listener is removed before release, so the teardown sends no more callbacks to this
        // object.
        player.removeListener(this);
        player.release();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void setSurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    @Override
    public void setLooping(boolean looping) {
        // With a single item, repeat-all replays that item. While it repeats, the ended state is
        // not reached and onCompletion is not called.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Returning here leaves preparing untouched, so a ready state seen with no listener still
        // lets a later ready state report onPrepared.
        if (eventListener == null) return;
        if (state == Player.STATE_READY && preparing) {
            preparing = false;
            eventListener.onPrepared();
        } else if (state == Player.STATE_ENDED) {
            eventListener.onCompletion();
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        if (eventListener != null) eventListener.onError();
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        if (eventListener != null) eventListener.onVideoSizeChanged(videoSize.width, videoSize.height);
    }
}
