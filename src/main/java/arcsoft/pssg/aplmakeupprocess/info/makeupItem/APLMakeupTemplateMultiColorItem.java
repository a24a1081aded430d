/*
 * Represents a makeup item that pairs a template identity with a list of per-color parameter
 * items, one for each template color slot. createWith returns null instead of building an item
 * when the list or the template is null. It stores the given list reference, and
 * getColorParamItems returns that same list. Clones that change the list work on a new ArrayList
 * so the source item is left as it was. The style scaling and validity checks go through the list
 * entry by entry and rely on each entry's own isValidParam.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

import java.util.ArrayList;
import java.util.Iterator;

public class APLMakeupTemplateMultiColorItem extends APLMakeupItem {
    /**
     * Positions in this list are the color indexes that cloneWithColorParamItem,
     * getColorParamItemAtIndex and isNormalColorAtIndex use.
     */
    private ArrayList<APLMakeupColorParamItemImpl> m_colorParamItems;
    private String m_emptyTemplateIdentity;
    private String m_templateIdentity;

    private APLMakeupTemplateMultiColorItem() {
    }

    public static APLMakeupTemplateMultiColorItem createWith(APLMakeupItemType type, boolean enabled, String extraTag, String templateIdentity, ArrayList<APLMakeupColorParamItemImpl> colorParamItems, String emptyTemplateIdentity) {
        // Because of this guard, every item that is built has a non-null list and template. Code
        // such as getColorCount depends on that.
        if (colorParamItems == null || templateIdentity == null) {
            return null;
        }
        DebugAssert.debug_NSParameterAssert(emptyTemplateIdentity != null);
        APLMakeupTemplateMultiColorItem item = new APLMakeupTemplateMultiColorItem();
        item.baseInitWith(type, enabled, extraTag);
        item.m_templateIdentity = templateIdentity;
        item.m_colorParamItems = colorParamItems;
        item.m_emptyTemplateIdentity = emptyTemplateIdentity;
        return item;
    }

    public APLMakeupTemplateMultiColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem, int index) {
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        DebugAssert.debug_NSParameterAssert(this.m_colorParamItems.size() > index);
        // Copies the list so that set does not change this item's list. An index at or past the
        // size makes set throw IndexOutOfBoundsException.
        ArrayList items = new ArrayList(getColorParamItems());
        items.set(index, colorParamItem);
        return createWith(itemType(), this.m_enabled, extraTag(), this.m_templateIdentity, items, this.m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateMultiColorItem cloneWithEmptyTemplate() {
        ArrayList items;
        ArrayList<APLMakeupColorParamItemImpl> current = this.m_colorParamItems;
        if (current != null) {
            items = new ArrayList(current);
        } else {
            // With a null list, createWith below returns null, so this clone is null as well.
            items = null;
        }
        return createWith(itemType(), this.m_enabled, null, this.m_emptyTemplateIdentity, items, this.m_emptyTemplateIdentity);
    }

    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Returns this item unchanged when it fails isValidParam, rather than returning a scaled
        // copy.
        if (!isValidParam()) {
            return this;
        }
        // Only valid entries are copied, so invalid colors are dropped and later indexes move
        // down. For example, intensities [80, invalid, 30] with factor 0.5 become [40, 15].
        ArrayList items = new ArrayList();
        Iterator<APLMakeupColorParamItemImpl> iterator = this.m_colorParamItems.iterator();
        while (iterator.hasNext()) {
            APLMakeupColorParamItemImpl item = iterator.next();
            if (item.isValidParam()) {
                items.add(item.cloneWithIntensity(Math.min(100, Math.round(item.getIntensity() * factor))));
            }
        }
        return createWith(itemType(), this.m_enabled, extraTag(), this.m_templateIdentity, items, this.m_emptyTemplateIdentity);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof APLMakeupTemplateMultiColorItem)) {
            return false;
        }
        APLMakeupTemplateMultiColorItem other = (APLMakeupTemplateMultiColorItem) obj;
        // Checks the base fields, the template identity and the whole color list through
        // whetherSameObject. The empty identity is not part of equality.
        if (!super.equals(other) || !APLMakeupItem.whetherSameObject(this.m_templateIdentity, other.m_templateIdentity) || !APLMakeupItem.whetherSameObject(this.m_colorParamItems, other.m_colorParamItems)) {
            return false;
        }
        return true;
    }

    public int getColorCount() {
        return this.m_colorParamItems.size();
    }

    public APLMakeupColorParamItemImpl getColorParamItemAtIndex(int index) {
        // An index at or beyond the list size gives null, so callers must check for it.
        if (index >= this.m_colorParamItems.size()) {
            return null;
        }
        return this.m_colorParamItems.get(index);
    }

    public ArrayList<APLMakeupColorParamItemImpl> getColorParamItems() {
        return this.m_colorParamItems;
    }

    public String getTemplateIdentity() {
        return this.m_templateIdentity;
    }

    public boolean isNormalColorAtIndex(int index) {
        if (isNormalTemplate()) {
            APLMakeupColorParamItemImpl colorParamItemAtIndex = getColorParamItemAtIndex(index);
            // A missing color or a disabled item is not normal. Otherwise the answer comes from
            // the color entry itself.
            if (colorParamItemAtIndex == null || !isEnabled()) {
                return false;
            }
            return colorParamItemAtIndex.isNormalColor();
        }
        return false;
    }

    public boolean isNormalTemplate() {
        // No null check is needed, because createWith rejects a null template.
        return !APLMakeupItem.whetherSameObject(this.m_templateIdentity, this.m_emptyTemplateIdentity);
    }

    public boolean isValidParam() {
        if (!super.isValidParam() || !isNormalTemplate()) {
            return false;
        }
        // Stops at the first valid entry, so the result is true if any color is valid. For
        // example, [invalid, valid, invalid] stops at the second entry and gives true. An empty
        // list leaves valid false.
        Iterator<APLMakeupColorParamItemImpl> iterator = this.m_colorParamItems.iterator();
        Boolean valid = false;
        while (true) {
            if (iterator.hasNext()) {
                boolean itemValid = iterator.next().isValidParam();
                valid = itemValid;
                if (itemValid) {
                    break;
                }
            } else {
                break;
            }
        }
        return valid;
    }
}
