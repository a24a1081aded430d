package app.volume;

/**
 * Hears the music stream's volume ratio from {@link VolumeObserver}.
 */
public interface VolumeListener {
    void onVolumeChanged(float volume);
}
