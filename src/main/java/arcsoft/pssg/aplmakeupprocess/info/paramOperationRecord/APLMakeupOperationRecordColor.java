package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of a template + color item; the item itself holds all its state.
 */
public class APLMakeupOperationRecordColor extends APLMakeupOperationRecord {

    private APLMakeupOperationRecordColor() {
    }

    public static APLMakeupOperationRecordColor createWith(APLMakeupItemType itemType) {
        APLMakeupOperationRecordColor record = new APLMakeupOperationRecordColor();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Color);
        return record;
    }
}
