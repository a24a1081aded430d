/*
 * Holds the list of removed mole points for one undo step. Each new point makes a new action
 * through cloneWithAddItemInfo, so earlier steps keep their shorter lists.
 */
package arcsoft.pssg.aplmakeupprocess.info;

import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;

import java.util.ArrayList;

/**
 * One undo step of mole removal: every point removed up to this step.
 */
public class APLMoleRemoveActionInfo implements APLUndoRedoMgr.APLUndoActionInfo {

    private final ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> m_itemInfos;

    private APLMoleRemoveActionInfo(ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos) {
        // Copies the given list so later changes to the caller's list do not reach this step; null
        // gives an empty list.
        m_itemInfos = itemInfos != null ? new ArrayList<>(itemInfos) : new ArrayList<>();
    }

    public static APLMoleRemoveActionInfo createWith(ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos) {
        return new APLMoleRemoveActionInfo(itemInfos);
    }

    public ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> itemInfos() {
        return m_itemInfos;
    }

    public APLMoleRemoveActionInfo cloneWithAddItemInfo(APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo itemInfo) {
        // The constructor copies this step's list before the add. So if this step holds 3 points,
        // the new one holds 4 and this one still holds 3.
        APLMoleRemoveActionInfo info = new APLMoleRemoveActionInfo(m_itemInfos);
        info.m_itemInfos.add(itemInfo);
        return info;
    }
}
