package effect;

/**
 * Timing and size of the frames an engine renders: output size, rotation, duration, current
 * position and the engine's play/edit flags.
 */
public class EffectTiming {
    public int width;
    public int height;
    public int rotation;
    public long duration;
    public long position;
    public boolean mirrored;
    public boolean recording;

    public boolean videoMode;
    public boolean videoReady;
    public boolean paused;
    public boolean looping;
    public boolean enabled;
    public boolean editing;
    public boolean bypassEffects;
    public boolean forceEffects;

    public EffectTiming(int width, int height, int rotation, long duration, long position, boolean mirrored, boolean recording) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.duration = duration;
        this.position = position;
        this.mirrored = mirrored;
        this.recording = recording;
    }
}
