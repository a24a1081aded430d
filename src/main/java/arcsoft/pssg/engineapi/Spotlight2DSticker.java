package arcsoft.pssg.engineapi;

import android.content.Context;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * 2D face sticker rendering into a GL texture. The rendering is the native engine's, which is not
 * shipped: this stand-in draws nothing and gives texture 0 (none).
 */
public class Spotlight2DSticker {

    private String m_templatePath;
    private int m_textureId;

    public Spotlight2DSticker() {
    }

    public boolean init(Context context, int debugMode, boolean bTexture, int width, int height) {
        return context != null && width > 0 && height > 0;
    }

    public void setTemplatePath(String templatePath) {
        m_templatePath = templatePath;
    }

    /** The texture holding the sticker for this frame. */
    public int process(RawImage rawImg, FaceInfo faceInfo) {
        return m_textureId;
    }

    /** The texture the engine draws into from now on. */
    public void resetEngineTexture(int textureId) {
        m_textureId = textureId;
    }

    public void recycle() {
        m_templatePath = null;
        m_textureId = 0;
    }
}
