package renderer;

import android.content.Context;

import app.gl.Rotation;
import filter.FilterChain;
import gl.render.GlContextHolder;

/**
 * Off-screen renderer for one effect: draws an input texture through its filter chain at the
 * frame's size and rotation. The chain keeps the result in FilterChain.outputTexture.
 */
public class SegmentRenderer {
    private final Context context;
    private FilterChain filterChain;
    private boolean flip;
    private GlContextHolder glContextHolder;
    private int texture = -1;
    private int textureWidth, textureHeight;

    /**
     * How an image of another aspect ratio is fitted to the output: CENTER_CROP fills the output
     * and cuts the overflow evenly from both sides.
     */
    public enum ScaleType {
        CENTER_CROP
    }

    public SegmentRenderer(Context context) {
        this.context = context;
    }

    public void setFilter(FilterChain chain, boolean flip) {
        this.filterChain = chain;
        this.flip = flip;
    }

    public void setGlContext(GlContextHolder holder) {
        this.glContextHolder = holder;
    }

    /**
     * Renders texture (width x height, rotated rotation degrees clockwise) through the chain, then
     * runs afterDraw on this thread.
     */
    public void render(int rotation, int width, int height, int texture, Runnable afterDraw) {
        FilterChain chain = filterChain;
        if (chain != null) {
            chain.setGlContextHolder(glContextHolder);
            chain.ifNeedInit();
            boolean swap = rotation % 180 != 0;
            chain.setRotation(Rotation.fromInt(rotation), false, flip);
            chain.onOutputSizeChanged(swap ? height : width, swap ? width : height);
            chain.drawFrame(texture, null, null);
        }
        if (afterDraw != null) {
            afterDraw.run();
        }
    }

    /**
     * Takes texture (width x height) as the image now shown, e.g. one uploaded while a draw runs.
     */
    public void updateTexture(int width, int height, int texture) {
        this.texture = texture;
        this.textureWidth = width;
        this.textureHeight = height;
    }

    public void release() {
        if (filterChain != null) {
            filterChain.release();
        }
    }
}
