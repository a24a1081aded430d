/*
 * Callback that receives a new width and height in onSizeChanged.
 */
package gl.render;

public interface SizeListener {
    void onSizeChanged(int w, int h);
}
