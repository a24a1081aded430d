/*
 * Carries the face model and outline a paint session paints on; both are set once through
 * createWith and only read after that.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;

/**
 * The face a paint session paints on: its model and outline.
 */
public class APLPaintFaceInfo {

    private final APLFaceModel m_faceModel;
    private final APLFaceOutline m_faceOutline;

    private APLPaintFaceInfo(APLFaceModel faceModel, APLFaceOutline faceOutline) {
        m_faceModel = faceModel;
        m_faceOutline = faceOutline;
    }

    /**
     * Neither argument is checked, so a null model or outline is stored as null.
     */
    public static APLPaintFaceInfo createWith(APLFaceModel faceModel, APLFaceOutline faceOutline) {
        return new APLPaintFaceInfo(faceModel, faceOutline);
    }

    public APLFaceModel faceModel() {
        return m_faceModel;
    }

    public APLFaceOutline faceOutline() {
        return m_faceOutline;
    }
}
