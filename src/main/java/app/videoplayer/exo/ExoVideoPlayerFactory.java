/*
 * Supplies VideoView with ExoVideoPlayer engines. Each createPlayer call builds a new, separate
 * player for the given context.
 */
package app.videoplayer.exo;

import android.content.Context;

import com.jalsario.extra.generalui.videoplayer.player.PlayerFactory;

/**
 * Makes {@link ExoVideoPlayer} engines for a VideoView.
 */
public class ExoVideoPlayerFactory implements PlayerFactory<ExoVideoPlayer> {

    public static ExoVideoPlayerFactory create() {
        return new ExoVideoPlayerFactory();
    }

    @Override
    public ExoVideoPlayer createPlayer(Context context) {
        return new ExoVideoPlayer(context);
    }
}
