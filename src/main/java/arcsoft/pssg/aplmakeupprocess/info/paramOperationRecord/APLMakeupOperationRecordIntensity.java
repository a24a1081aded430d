package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of an intensity item; the item itself holds all its state.
 */
public class APLMakeupOperationRecordIntensity extends APLMakeupOperationRecord {

    private APLMakeupOperationRecordIntensity() {
    }

    public static APLMakeupOperationRecordIntensity createWith(APLMakeupItemType itemType) {
        APLMakeupOperationRecordIntensity record = new APLMakeupOperationRecordIntensity();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Intensity);
        return record;
    }
}
