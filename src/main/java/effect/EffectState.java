package effect;

/**
 * Preview state of the engine's source: playing, mirrored, effects enabled, editing locked.
 */
public class EffectState {
    public boolean playing;
    public boolean mirrored;
    public boolean enabled;
    public boolean locked;

    public EffectState() {
    }

    public EffectState(boolean playing, boolean mirrored, boolean enabled, boolean locked) {
        this.playing = playing;
        this.mirrored = mirrored;
        this.enabled = enabled;
        this.locked = locked;
    }
}
