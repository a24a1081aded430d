/*
 * Holds one face's session id, face model and makeup info in final fields, and is built only
 * through createWith. A change of makeup goes through cloneWithFaceMakeupInfo, which keeps the id
 * and the model, returns a new object and leaves the original untouched.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;

/**
 * One face of a process: its session id, face model and makeup.
 */
public class APLProcessFaceParamInfo {

    private final int m_faceSessionId;
    private final APLFaceModel m_faceModel;
    private final APLFaceMakeupInfo m_faceMakeupInfo;

    private APLProcessFaceParamInfo(int faceSessionId, APLFaceModel faceModel, APLFaceMakeupInfo faceMakeupInfo) {
        m_faceSessionId = faceSessionId;
        m_faceModel = faceModel;
        m_faceMakeupInfo = faceMakeupInfo;
    }

    public static APLProcessFaceParamInfo createWith(int faceSessionId, APLFaceModel faceModel, APLFaceMakeupInfo faceMakeupInfo) {
        return new APLProcessFaceParamInfo(faceSessionId, faceModel, faceMakeupInfo);
    }

    public int faceSessionId() {
        return m_faceSessionId;
    }

    public APLFaceModel faceModel() {
        return m_faceModel;
    }

    public APLFaceMakeupInfo faceMakeupInfo() {
        return m_faceMakeupInfo;
    }

    /**
     * Package-private: APLProcessParamInfo uses it to swap the current face's makeup without
     * changing the face object that older parameter objects still hold.
     */
    APLProcessFaceParamInfo cloneWithFaceMakeupInfo(APLFaceMakeupInfo faceMakeupInfo) {
        return new APLProcessFaceParamInfo(m_faceSessionId, m_faceModel, faceMakeupInfo);
    }
}
