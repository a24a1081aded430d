/*
 * Single-method callback taking a frame timestamp and an isHold flag.
 */
package gl.render;

public interface FrameListener {
    void onFrame(long timestamp, boolean isHold);
}
