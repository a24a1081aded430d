/*
 * Reads the player config's logging switch once, when the class first loads.
 */
package app.player;

import com.jalsario.extra.generalui.videoplayer.player.VideoPlayerConfig;

public final class PlayerUtils {
    private static boolean enabled = VideoPlayerConfig.getInstance().logEnabled;

    public static void log(String msg) {

    }

}
