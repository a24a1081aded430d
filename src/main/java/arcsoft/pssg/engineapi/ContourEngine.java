package arcsoft.pssg.engineapi;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLContourParameter;

/**
 * Contour (or, with bronzer true, bronzer/concealer) rendering on a live frame. The rendering is
 * the native makeup engine's, which is not shipped: this stand-in leaves the frame as it is.
 */
public class ContourEngine {

    private final boolean m_bronzer;

    public ContourEngine(boolean bronzer) {
        m_bronzer = bronzer;
    }

    public boolean isBronzer() {
        return m_bronzer;
    }

    /** Applies the light and shadow parameters to the faces of the frame. */
    public boolean processData(RawImage rawImg, FaceInfo faceInfo, APLContourParameter lightParam, APLContourParameter shadowParam) {
        return rawImg != null && faceInfo != null;
    }

    public void destroy() {
    }
}
