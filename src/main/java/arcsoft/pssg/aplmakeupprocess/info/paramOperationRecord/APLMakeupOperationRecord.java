/*
 * Base record of one makeup item's edit state, carrying the item type and the record kind.
 * Subclasses hide their constructors and call baseInitWith from a factory, so both fields are set
 * before the record is handed out.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupOperationRecord {
    public APLMakeupItemType    itemType() { return  this.m_itemType;}
    public APLMakeupOperationRecordType recordType(){return  this.m_recordType;}

    // 保护的构造器
    protected APLMakeupOperationRecord(){}
    /**
     * Each subclass factory calls this once; until then itemType() and recordType() return null.
     */
    protected void baseInitWith(APLMakeupItemType itemType, APLMakeupOperationRecordType typ){
        this.m_itemType = itemType;
        this.m_recordType = typ;
    }

    protected APLMakeupItemType m_itemType;
    protected APLMakeupOperationRecordType  m_recordType;

    /**
     * Record kinds; each subclass factory picks its kind, or takes it from its caller as the
     * lip-line factory does.
     */
    public enum APLMakeupOperationRecordType {
        APLMakeupOperationRecordType_Unknown,
        APLMakeupOperationRecordType_Intensity,
        APLMakeupOperationRecordType_Color,
        APLMakeupOperationRecordType_TemplateMultiColor,
        APLMakeupOperationRecordType_TwiceTemplateColor,
        APLMakeupOperationRecordType_TemplateColorTwoIntensity,
        APLMakeupOperationRecordType_Hair,
        APLMakeupOperationRecordType_TwiceMultiTemplateColor,
        APLMakeupOperationRecordType_Lipline,
        APLMakeupOperationRecordType_LipstickUnion, // 唇膏，小心机整合item
        APLMakeupOperationRecordType_GlitterUpLow, // 亮粉上下眼影 double item
        APLMakeupOperationRecordType_TwiceTemplateMultiColor,
        APLMakeupOperationRecordType_Paint,
        APLMakeupOperationRecordType_Foundation
    }
}
