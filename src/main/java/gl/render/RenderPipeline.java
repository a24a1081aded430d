/*
 * Interface exposing preview state, effect timing and frame data, plus release.
 */
package gl.render;

import effect.EffectState;
import effect.EffectTiming;
import effect.FrameData;

public interface RenderPipeline {
    EffectState getPreviewState();

    EffectTiming getTiming();

    FrameData getFrameData();

    void release();
}
