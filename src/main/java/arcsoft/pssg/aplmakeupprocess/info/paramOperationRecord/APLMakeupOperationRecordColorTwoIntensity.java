package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;

/**
 * Edit record of a color + two intensities item: the last color params set, so a cleared color
 * can be brought back.
 */
public class APLMakeupOperationRecordColorTwoIntensity extends APLMakeupOperationRecord {

    private APLMakeupColorParamTwoIntensityItemImpl m_colorParamItem;

    private APLMakeupOperationRecordColorTwoIntensity() {
    }

    public static APLMakeupOperationRecordColorTwoIntensity createWith(APLMakeupItemType itemType, APLMakeupOperationRecordType type) {
        APLMakeupOperationRecordColorTwoIntensity record = new APLMakeupOperationRecordColorTwoIntensity();
        record.baseInitWith(itemType, type);
        return record;
    }

    public APLMakeupColorParamTwoIntensityItemImpl colorParamItem() {
        return m_colorParamItem;
    }

    public void setColorParamItem(APLMakeupColorParamTwoIntensityItemImpl colorParamItem) {
        m_colorParamItem = colorParamItem;
    }
}
