package com.jalsario.extra.generalui.videoplayer.player;

import android.content.Context;

/**
 * Creates the playback engine a {@link VideoView} uses.
 */
public interface PlayerFactory<P extends VideoPlayerBase> {
    P createPlayer(Context context);
}
