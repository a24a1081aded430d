package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of the combined lipstick item; the items themselves hold all their state.
 */
public class APLMakeupOperationRecordLipstickUnion extends APLMakeupOperationRecord {

    private APLMakeupOperationRecordLipstickUnion() {
    }

    public static APLMakeupOperationRecordLipstickUnion createWith() {
        APLMakeupOperationRecordLipstickUnion record = new APLMakeupOperationRecordLipstickUnion();
        record.baseInitWith(APLMakeupItemType.APLMakeupItemType_LipstickUnion, APLMakeupOperationRecordType.APLMakeupOperationRecordType_LipstickUnion);
        return record;
    }
}
