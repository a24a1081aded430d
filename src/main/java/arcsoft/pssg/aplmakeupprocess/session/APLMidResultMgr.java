package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;

/**
 * The intermediate results a photo session keeps between processes (skin enhance, current wig
 * preview), dropped when a change does not allow keeping them.
 */
public class APLMidResultMgr implements APLMidResultInfo.APLMidResultInfoProvider {

    private final APLMidResultInfo m_skinEnhance = new APLMidResultInfo();
    private final APLMidResultInfo m_curWigPrevImage = new APLMidResultInfo();

    public APLMidResultMgr() {
    }

    @Override
    public APLMidResultInfo getMidResultInfo(APLMidResultInfo.APLMidResultInfoType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case APLMidResultInfoType_SkinEnhance:
                return m_skinEnhance;
            case APLMidResultInfoType_CurWigPrevImage:
                return m_curWigPrevImage;
            default:
                return null;
        }
    }

    /** Drops the results the change does not let keep; null drops all. */
    public void makeDirty(APLMidResultChangeContext changeContext, int version) {
        if (changeContext == null || !changeContext.m_reserveSkinMidResult) {
            m_skinEnhance.makeDirty(version);
        }
        if (changeContext == null || !changeContext.m_reserveCurWigPrevImageMidResult) {
            m_curWigPrevImage.makeDirty(version);
        }
    }

    public void releaseMidResult() {
        m_skinEnhance.releaseImage();
        m_curWigPrevImage.releaseImage();
    }

    /** Whether the image is one of the kept intermediate results. */
    public boolean isMidRsltImage(RawImage image) {
        return image != null && (image == m_skinEnhance.getMidResultImage(null) || image == m_curWigPrevImage.getMidResultImage(null));
    }
}
