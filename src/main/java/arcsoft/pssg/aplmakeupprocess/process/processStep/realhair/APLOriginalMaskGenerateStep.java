package arcsoft.pssg.aplmakeupprocess.process.processStep.realhair;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;

/**
 * Makes the original (detected) real-hair mask of one face with a real-hair engine and stores it
 * in the mask info.
 */
public class APLOriginalMaskGenerateStep {
    private APLRealHairEngine m_engine;
    private APLRealHairFaceInfo m_faceInfo;

    private APLOriginalMaskGenerateStep() {
    }

    /** Null without a real-hair engine or face info. */
    public static APLOriginalMaskGenerateStep createWith(APLBaseEngine engine, APLRealHairFaceInfo faceInfo) {
        if (!(engine instanceof APLRealHairEngine) || faceInfo == null) {
            return null;
        }
        APLOriginalMaskGenerateStep step = new APLOriginalMaskGenerateStep();
        step.m_engine = (APLRealHairEngine) engine;
        step.m_engine.retainRef();
        step.m_faceInfo = faceInfo;
        return step;
    }

    /** The detected mask, also set on the mask info; null when detection gives none. */
    public RawImage generate(APLPaintMaskInfo maskInfo) {
        UDWrapper hairData = APLMakeupConfig.sharedInstance().resContentProvider
                .loadResContentByType(APLMakeupAppProvide.APLResContentType.APLResContentType_RealHairData);
        if (hairData == null) {
            return null;
        }
        RawImage mask = m_engine.detectHairMaskWithHairData(hairData.getUserData(), m_faceInfo, true);
        hairData.recycle();
        if (mask != null && maskInfo != null) {
            maskInfo.setMaskImageModel(mask);
        }
        return mask;
    }

    public void recycle() {
        if (m_engine != null) {
            m_engine.releaseRef();
            m_engine = null;
        }
        m_faceInfo = null;
    }
}
