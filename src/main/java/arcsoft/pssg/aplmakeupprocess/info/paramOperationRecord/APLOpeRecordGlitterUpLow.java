package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of the upper/lower glitter item; the items themselves hold all their state.
 */
public class APLOpeRecordGlitterUpLow extends APLMakeupOperationRecord {

    private APLOpeRecordGlitterUpLow() {
    }

    public static APLOpeRecordGlitterUpLow createWith() {
        APLOpeRecordGlitterUpLow record = new APLOpeRecordGlitterUpLow();
        record.baseInitWith(APLMakeupItemType.APLMakeupItemType_GlitterUpLow, APLMakeupOperationRecordType.APLMakeupOperationRecordType_GlitterUpLow);
        return record;
    }
}
