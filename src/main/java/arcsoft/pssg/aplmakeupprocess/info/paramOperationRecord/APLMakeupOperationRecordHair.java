/*
 * Keeps the last hair settings for real hair and, apart from that, for each wig template identity.
 * The real-hair entry exists from construction. A wig entry is created the first time its identity
 * is asked for and is kept in the map. The entries are mutable and handed out by reference, so
 * whatever a caller sets on one stays in this record.
 */
package arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.HashMap;

/**
 * Edit record of the hair item: one record for real hair and one per wig template identity,
 * created on first use.
 */
public class APLMakeupOperationRecordHair extends APLMakeupOperationRecord {

    private final APLMakeupOperationRecordItemHairParam m_realHairRecordItem = new APLMakeupOperationRecordItemHairParam();
    /**
     * Keyed by wig template identity, and each key gets one entry that is reused. The map only
     * grows, because nothing here removes an entry.
     */
    private final HashMap<String, APLMakeupOperationRecordItemHairParam> m_wigRecordItems = new HashMap<>();

    private APLMakeupOperationRecordHair() {
    }

    public static APLMakeupOperationRecordHair createWith() {
        APLMakeupOperationRecordHair record = new APLMakeupOperationRecordHair();
        record.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, APLMakeupOperationRecordType.APLMakeupOperationRecordType_Hair);
        return record;
    }

    public APLMakeupOperationRecordItemHairParam realHairRecordItem() {
        return m_realHairRecordItem;
    }

    /**
     * Returns the same instance as realHairRecordItem.
     */
    public APLMakeupOperationRecordItemHairParam getRealHairRecordItem() {
        return m_realHairRecordItem;
    }

    /** Null for a null identity. */
    public APLMakeupOperationRecordItemHairParam getWigRecordItemByTemplateIdentity(String templateIdentity) {
        if (templateIdentity == null) {
            return null;
        }
        // This lookup also creates, so asking for a new identity adds an empty entry. A second
        // call with the same identity returns the same object.
        APLMakeupOperationRecordItemHairParam item = m_wigRecordItems.get(templateIdentity);
        if (item == null) {
            item = new APLMakeupOperationRecordItemHairParam();
            m_wigRecordItems.put(templateIdentity, item);
        }
        return item;
    }
}
