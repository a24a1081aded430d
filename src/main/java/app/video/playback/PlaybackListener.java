package app.video.playback;

/**
 * VideoPlayer calls this when playback starts, a seek pauses it, or it stops.
 */
public interface PlaybackListener {
    void onStart(); // start

    void onPause(); // pause

    void onStop(); // stop
}
