/*
 * Pairs one image effect edit item type with an integer value; both are set once in the
 * constructor and only read after that.
 */
package arcsoft.pssg.aplmakeupprocess.imageEffectProcess.makeupItem;

import arcsoft.pssg.aplmakeupprocess.api.APLImageEffectProcessPublic;

/**
 * An image effect item: which effect, and its value.
 */
public class APLIEPMakeupItem {
    private final APLImageEffectProcessPublic.APLImageEffectProcessEditItemType m_itemType;
    private final int m_value;

    /**
     * The value is stored as given, with no range check, and a null item type is accepted.
     */
    public APLIEPMakeupItem(APLImageEffectProcessPublic.APLImageEffectProcessEditItemType itemType, int value) {
        m_itemType = itemType;
        m_value = value;
    }

    public APLImageEffectProcessPublic.APLImageEffectProcessEditItemType getEditItemType() {
        return m_itemType;
    }

    public int getValue() {
        return m_value;
    }
}
