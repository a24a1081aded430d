/*
 * Renders an external OES texture with the OES shader pair. It overrides texture binding so that
 * the sampler reads from the GL_TEXTURE_EXTERNAL_OES target instead of a 2D target.
 */
package gl.filter;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * 绘制OES纹理
 */
public class OesFilterRenderer extends BaseFilterRenderer {

    public OesFilterRenderer(Resources resources) {
        super(resources);
    }

    @Override
    protected void onCreateProgram() {
        loadProgram("shader/oes_base_vertex.sh", "shader/oes_base_fragment.sh");
    }

    @Override
    protected void onBindTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit());
        // The texture is bound to the external OES target, which the OES fragment shader samples;
        // binding it as a 2D texture would leave that sampler without a texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId());
        // The sampler uniform takes the texture unit index, not the texture id, so it must match
        // the unit activated above.
        GLES20.glUniform1i(samplerLocation, textureUnit());
    }
}
