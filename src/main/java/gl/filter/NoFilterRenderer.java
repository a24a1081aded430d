/*
 * Draws with the base shader pair and clears the color and depth buffers to the inherited
 * backgroundColor before each draw. The color is split into per-channel floats through ColorUtils,
 * because glClearColor takes separate float components rather than one packed int.
 */
package gl.filter;

import android.content.res.Resources;
import android.opengl.GLES20;

import app.assets.ColorUtils;

public class NoFilterRenderer extends BaseFilterRenderer {
    public NoFilterRenderer(Resources resources) {
        super(resources);
    }

    @Override
    protected void onCreateProgram() {
        new StringBuilder().append("---初始化NoFilter ").append(Thread.currentThread());
        loadProgram("shader/base_vertex.sh", "shader/base_fragment.sh");
    }

    @Override
    protected void onDrawBackground() {
        // glClearColor only sets the clear value, so the glClear that follows is what fills both
        // buffers.
        GLES20.glClearColor(ColorUtils.normalizedRed(backgroundColor), ColorUtils.normalizedGreen(backgroundColor), ColorUtils.normalizedBlue(backgroundColor), ColorUtils.normalizedAlpha(backgroundColor));
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
}
