package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;

/**
 * What was last set for real hair or for one wig template: hair color params and wig control points.
 */
public class APLMakeupOperationRecordItemHairParam {

    private APLMakeupColorParamHairItemImpl m_colorParamItem;
    private APLWigControlPointsInfo m_wigControlPointsInfo;

    public APLMakeupColorParamHairItemImpl colorParamItem() {
        return m_colorParamItem;
    }

    public void setColorParamItem(APLMakeupColorParamHairItemImpl colorParamItem) {
        m_colorParamItem = colorParamItem;
    }

    public APLWigControlPointsInfo wigControlPointsInfo() {
        return m_wigControlPointsInfo;
    }

    public void setWigControlPointsInfo(APLWigControlPointsInfo wigControlPointsInfo) {
        m_wigControlPointsInfo = wigControlPointsInfo;
    }
}
