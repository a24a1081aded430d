package arcsoft.pssg.aplmakeupprocess.filter.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;

/**
 * A filter item, kept by its edit item type. Items are immutable: an edit makes a new one.
 */
public class APLFilterMakeupItem {
    private final APLFilterPublic.APLFilterEditItemType m_editItemType;

    protected APLFilterMakeupItem(APLFilterPublic.APLFilterEditItemType editItemType) {
        m_editItemType = editItemType;
    }

    public APLFilterPublic.APLFilterEditItemType getEditItemType() {
        return m_editItemType;
    }
}
