package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

/**
 * Edit record of a light/shadow contour item; the item itself holds all its state.
 */
public class APLOpeRecordTwiceMultiTemplateColor extends APLMakeupOperationRecord {

    private APLOpeRecordTwiceMultiTemplateColor() {
    }

    public static APLOpeRecordTwiceMultiTemplateColor createWith(APLMakeupItemType itemType) {
        APLOpeRecordTwiceMultiTemplateColor record = new APLOpeRecordTwiceMultiTemplateColor();
        record.baseInitWith(itemType, APLMakeupOperationRecordType.APLMakeupOperationRecordType_TwiceMultiTemplateColor);
        return record;
    }
}
