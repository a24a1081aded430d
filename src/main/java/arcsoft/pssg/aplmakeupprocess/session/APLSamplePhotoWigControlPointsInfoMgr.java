package arcsoft.pssg.aplmakeupprocess.session;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;

import java.util.HashMap;

/**
 * Wig control points prepared for a sample photo, by wig template, loaded once from the app's
 * provider.
 */
public class APLSamplePhotoWigControlPointsInfoMgr {

    private final String m_sampleId;
    private final HashMap<String, APLWigControlPointsInfo> m_infos = new HashMap<>();

    private APLSamplePhotoWigControlPointsInfoMgr(String sampleId) {
        m_sampleId = sampleId;
    }

    /** Null without a sample id. */
    public static APLSamplePhotoWigControlPointsInfoMgr createWith(String sampleId) {
        return sampleId == null ? null : new APLSamplePhotoWigControlPointsInfoMgr(sampleId);
    }

    /** The sample photo's control points for the wig template; null when the provider has none. */
    public synchronized APLWigControlPointsInfo getWigControlPointsInfoByTemplateIdentity(String templateIdentity) {
        if (templateIdentity == null) {
            return null;
        }
        if (m_infos.containsKey(templateIdentity)) {
            return m_infos.get(templateIdentity);
        }
        APLWigControlPointsInfo info = null;
        APLMakeupAppProvide.APLResContentProvider provider = APLMakeupConfig.sharedInstance().resContentProvider;
        APLMakeupAppProvide.APLWigControlPoints points = provider != null
                ? provider.loadWigControlPointsBySampleId(m_sampleId, templateIdentity, 0) : null;
        if (points instanceof APLWigControlPointsInfo) {
            info = (APLWigControlPointsInfo) points;
        } else if (points != null && points.controlPoints() != null) {
            info = APLWigControlPointsInfo.createWith(points.controlPoints(), null);
        }
        m_infos.put(templateIdentity, info);
        return info;
    }
}
