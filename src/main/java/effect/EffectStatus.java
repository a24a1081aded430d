package effect;

import android.util.Size;

/**
 * A snapshot of one frame's timing and source state; size is the rendered frame size.
 */
public class EffectStatus {
    public final EffectTiming timing;
    public final EffectState state;
    public final Size size;
    public final Size frameSize;

    public EffectStatus(EffectTiming timing, EffectState state) {
        this.timing = timing;
        this.state = state;
        this.size = timing != null ? new Size(timing.width, timing.height) : null;
        this.frameSize = size;
    }
}
