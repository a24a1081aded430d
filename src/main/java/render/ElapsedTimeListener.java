package render;

/**
 * Told where playback is, so a layer that plays on its own clock can follow seeks.
 */
public interface ElapsedTimeListener {
    /** The playback moved to position; seeking is true while a seek is in progress. */
    void onSeek(long position, boolean seeking);

    /** The layer's own play position. */
    long getPosition();
}
