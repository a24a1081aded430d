/*
 * Runs contour shading, or highlight shading as chosen at construction, through a native routine.
 * doContour gathers the face rectangle, the roll angle and the outline's integer key points, then
 * passes them to callAlg along with the left and right parameters and the held model data. recycle
 * releases that model data, after which every doContour call returns false.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;

public class APLContourEngine {
    private UDWrapper m_modelData;
    private boolean isHighlight;
    public APLContourEngine(UDWrapper data, boolean isHighlight) {
        super();
        this.m_modelData = data;
        this.isHighlight = isHighlight;
    }

    private static native boolean callAlg(RawImage buffer, int[] rect, int rotateDegree, int[] outlinePoints, APLContourParameter paramLeft, APLContourParameter paramRight, UserData userData, boolean bHighligh, boolean bActive);

    /**
     * Only the model, the outline and the model data are checked here; if any is missing the
     * method returns false without calling native code.
     */
    public boolean doContour(RawImage srcBuff, APLFaceModel model, APLFaceOutline outline, APLContourParameter paramLeft, APLContourParameter paramRight, boolean bActive) {
        //check the inputs and the model data
        if (model == null
                || outline == null
                || m_modelData == null || m_modelData.getUserData() == null) {
            return false;
        }

        // Order is left, top, right, bottom.
        int[] faceRect = new int[] { model.getFaceRect().left, model.getFaceRect().top,
                model.getFaceRect().right, model.getFaceRect().bottom};
        int rotateDegree = model.getRollDegree();

        //do the processing
        int[] pts = outline.getAllIntKeyPoints();

        long t1 = System.currentTimeMillis();

        boolean result = callAlg(srcBuff, faceRect, rotateDegree, pts, paramLeft, paramRight, m_modelData.getUserData(), isHighlight, bActive);

        // The elapsed time is reported only when the shared config asks for assert messages.
        if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
            DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("DoContour time: %d ms", System.currentTimeMillis() - t1));
        }
        return result;
    }

    public void recycle() {
        if (m_modelData != null) {
            m_modelData.recycle();
            m_modelData = null;
        }
    }
}
