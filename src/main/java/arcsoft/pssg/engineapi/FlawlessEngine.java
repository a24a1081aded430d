package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;

/**
 * Flawless-face makeup rendering on a live frame with the params' native parameter object. The
 * rendering is the native makeup engine's, which is not shipped: this stand-in leaves the frame
 * as it is.
 */
public class FlawlessEngine {

    private final int m_mode;

    public FlawlessEngine(int mode) {
        m_mode = mode;
    }

    public boolean processData(RawImage rawImg, FaceInfo faceInfo, FlawlessParams params, boolean drawPoints,
                               long splitPosY, boolean frontCamera) {
        return rawImg != null && faceInfo != null && params != null;
    }

    public void destroy() {
    }
}
