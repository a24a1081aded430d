package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of an upper/lower template + several colors item; the item itself holds all its state.
 */
public class APLOpeRecordTwiceTemplateMultiColor extends APLMakeupOperationRecord {

    private APLOpeRecordTwiceTemplateMultiColor() {
    }

    public static APLOpeRecordTwiceTemplateMultiColor createWith(APLMakeupItemType itemType) {
        APLOpeRecordTwiceTemplateMultiColor record = new APLOpeRecordTwiceTemplateMultiColor();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceTemplateMultiColor);
        return record;
    }
}
