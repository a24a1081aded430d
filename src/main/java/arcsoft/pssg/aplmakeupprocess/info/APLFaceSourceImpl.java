/*
 * Adapts a face model and a face outline to the APLFaceSource interface: key points and their
 * shelter values come from the outline, while the face rectangle and roll degree come from the
 * model.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import android.graphics.Rect;

import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;

public class APLFaceSourceImpl implements APLMakeupPublic.APLFaceSource {

    private APLFaceModel m_faceModel;
    private APLFaceOutline m_faceOutline;

    private APLFaceSourceImpl() {

    }


    /**
     * Returns null unless both parts are given, so every instance built here holds a non-null
     * model and outline, and the getters below use them without checks.
     */
    public static APLFaceSourceImpl createFaceSourceImpl(APLFaceModel faceModel, APLFaceOutline faceOutline) {

        if (faceModel == null || faceOutline == null) { return null; }

        APLFaceSourceImpl faceSourceImpl = new APLFaceSourceImpl();

        faceSourceImpl.m_faceModel = faceModel;
        faceSourceImpl.m_faceOutline = faceOutline;

        return faceSourceImpl;

    }

    public APLFaceModel faceModel() { return m_faceModel; }
    public APLFaceOutline faceOutline() { return m_faceOutline; }


    @Override
    public float[] getAllKeyPoints()
    {

        return m_faceOutline.getAllKeyPoints();
    }

    @Override
    public Rect getFaceRect()
    {
        return m_faceModel.getFaceRect();
    }

    @Override
    public float[] getKeyPointShelters()
    {
        return m_faceOutline.getKeyPointShelters();
    }

    @Override
    public int getRollDegree()
    {
        return m_faceModel.getRollDegree();
    }
}
