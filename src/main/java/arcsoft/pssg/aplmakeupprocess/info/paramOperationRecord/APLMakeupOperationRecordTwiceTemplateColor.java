package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of an upper/lower template + color item; the item itself holds all its state.
 */
public class APLMakeupOperationRecordTwiceTemplateColor extends APLMakeupOperationRecord {

    private APLMakeupOperationRecordTwiceTemplateColor() {
    }

    public static APLMakeupOperationRecordTwiceTemplateColor createWith(APLMakeupItemType itemType) {
        APLMakeupOperationRecordTwiceTemplateColor record = new APLMakeupOperationRecordTwiceTemplateColor();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceTemplateColor);
        return record;
    }
}
