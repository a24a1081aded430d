package com.jalsario.extra.generalui.videoplayer.player;

/**
 * Settings shared by the video players: whether they write their log.
 */
public class VideoPlayerConfig {

    private static final VideoPlayerConfig INSTANCE = new VideoPlayerConfig();

    public boolean logEnabled;

    public static VideoPlayerConfig getInstance() {
        return INSTANCE;
    }
}
