package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of the foundation: the selected foundation type with its intensity and modal
 * (finish) intensity. The modal intensity is unset (null) until first set or reset.
 */
public class APLFoundationOperationRecord extends APLMakeupOperationRecord {

    private APLItemsEditSessionInterface.APLFoundationType m_selectFoundationType =
            APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
    private int m_intensityNumber;
    private Integer m_modalIntensity;

    private APLFoundationOperationRecord() {
    }

    public static APLFoundationOperationRecord createWith(APLMakeupItemType itemType) {
        APLFoundationOperationRecord record = new APLFoundationOperationRecord();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Foundation);
        return record;
    }

    public APLItemsEditSessionInterface.APLFoundationType getSelectFoundationType() {
        return m_selectFoundationType;
    }

    public void setSelectFoundationType(APLItemsEditSessionInterface.APLFoundationType foundationType) {
        m_selectFoundationType = foundationType;
    }

    public int getIntensityNumber() {
        return m_intensityNumber;
    }

    public void setIntensityNumber(int intensity) {
        m_intensityNumber = intensity;
    }

    public Integer getModalIntensity() {
        return m_modalIntensity;
    }

    public void setModalIntensity(int modalIntensity) {
        m_modalIntensity = modalIntensity;
    }

    /** Back to zero intensities, for a newly selected foundation type. */
    public void resetIntensity() {
        m_intensityNumber = 0;
        m_modalIntensity = 0;
    }
}
