package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of a template + several colors item; the item itself holds all its state.
 */
public class APLMakeupOperationRecordTemplateMultiColor extends APLMakeupOperationRecord {

    private APLMakeupOperationRecordTemplateMultiColor() {
    }

    public static APLMakeupOperationRecordTemplateMultiColor createWith(APLMakeupItemType itemType) {
        APLMakeupOperationRecordTemplateMultiColor record = new APLMakeupOperationRecordTemplateMultiColor();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TemplateMultiColor);
        return record;
    }
}
