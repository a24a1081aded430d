package app.effect.segment;

import java.nio.FloatBuffer;

import filter.FilterChain;

/**
 * A filter group whose input is its own outputTexture: tasks queued with runOnDraw run first
 * and may put a freshly uploaded texture there; after the draw outputTexture holds the result.
 */
public class SegmentLayer extends FilterChain {

    @Override
    public void runOnDraw(Runnable runnable) {
        super.runOnDraw(runnable);
    }

    @Override
    public void drawFrame(int textureId, FloatBuffer vertex, FloatBuffer texture) {
        runPendingOnDrawTasks();
        super.drawFrame(outputTexture, vertex, texture);
    }
}
