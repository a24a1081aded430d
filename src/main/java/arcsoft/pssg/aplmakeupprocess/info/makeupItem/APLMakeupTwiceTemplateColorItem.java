/*
 * Represents a two-layer makeup item with an upper and a lower template, each with its own
 * template identity, empty identity and enabled flag. The upper color is kept in the inherited
 * m_colorParamItem, set through initWith. The lower color is rebuilt in createWith from a color
 * value and an intensity. Every clone goes back through createWith, so it gets a new lower color
 * item and a base enabled flag that is true when either layer is enabled. Style scaling, validity
 * and normal-color checks look at each layer apart and then combine the results.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTwiceTemplateColorItem extends APLMakeupColorItem {
    /**
     * The lower layer's color. The upper layer's color is the inherited m_colorParamItem.
     */
    private APLMakeupColorParamItemImpl m_lowerColorParamItem;
    private String m_lowerEmptyTemplateIdentity;
    private boolean m_lowerEnabled;
    private String m_lowerTemplateIdentity;
    private String m_upperEmptyTemplateIdentity;
    private boolean m_upperEnabled;
    private String m_upperTemplateIdentity;

    private APLMakeupTwiceTemplateColorItem() {
    }

    public static APLMakeupTwiceTemplateColorItem createWith(APLMakeupItemType type, boolean upperEnabled, boolean lowerEnabled, String extraTag, String upperTemplateIdentity, String lowerTemplateIdentity, APLMakeupColorParamItemImpl paramItem, String upperEmptyTemplateIdentity, String lowerEmptyTemplateIdentity, int lowerColorValue, int lowerIntensity) {
        // At least one layer must name a template, and both empty identities are required.
        DebugAssert.debug_NSParameterAssert(upperTemplateIdentity != null || lowerTemplateIdentity != null);
        DebugAssert.debug_NSParameterAssert(paramItem != null);
        DebugAssert.debug_NSParameterAssert(upperEmptyTemplateIdentity != null);
        DebugAssert.debug_NSParameterAssert(lowerEmptyTemplateIdentity != null);
        APLMakeupTwiceTemplateColorItem item = new APLMakeupTwiceTemplateColorItem();
        // The base enabled flag is the OR of the two layer flags. For example, upper false and
        // lower true gives an enabled item.
        item.initWith(type, upperEnabled || lowerEnabled, extraTag, paramItem);
        item.m_upperEnabled = upperEnabled;
        item.m_lowerEnabled = lowerEnabled;
        item.m_upperTemplateIdentity = upperTemplateIdentity;
        item.m_lowerTemplateIdentity = lowerTemplateIdentity;
        item.m_upperEmptyTemplateIdentity = upperEmptyTemplateIdentity;
        item.m_lowerEmptyTemplateIdentity = lowerEmptyTemplateIdentity;
        // The lower color is always a new object made from a plain value and intensity, so it is
        // not shared with the caller or with the source item.
        APLMakeupColorParamItemImpl lowerParamItem = new APLMakeupColorParamItemImpl();
        item.m_lowerColorParamItem = lowerParamItem;
        lowerParamItem.initWithColorValue(lowerColorValue, lowerIntensity);
        return item;
    }

    // Clears the upper template when clearUpper is true, otherwise the lower one.
    public APLMakeupTwiceTemplateColorItem cloneWithClearTemplate(boolean clearUpper) {
        String upperTemplate;
        String lowerTemplate;
        APLMakeupItemType itemType = itemType();
        // The side being cleared is forced to enabled, and the other side keeps its own flag. For
        // example, with clearUpper true and both flags false, the result has upper true and lower
        // false.
        boolean upperEnabled = this.m_upperEnabled || clearUpper;
        boolean lowerEnabled = this.m_lowerEnabled || !clearUpper;
        if (clearUpper) {
            upperTemplate = this.m_upperEmptyTemplateIdentity;
        } else {
            upperTemplate = this.m_upperTemplateIdentity;
        }
        if (!clearUpper) {
            lowerTemplate = this.m_lowerEmptyTemplateIdentity;
        } else {
            lowerTemplate = this.m_lowerTemplateIdentity;
        }
        // The extra tag is dropped. The upper color object is passed on as it is, and the lower
        // color is rebuilt from its value and intensity.
        return createWith(itemType, upperEnabled, lowerEnabled, null, upperTemplate, lowerTemplate, this.m_colorParamItem, this.m_upperEmptyTemplateIdentity, this.m_lowerEmptyTemplateIdentity, this.m_lowerColorParamItem.getColorValue(), this.m_lowerColorParamItem.getIntensity());
    }

    public APLMakeupTwiceTemplateColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl paramItem, boolean upper) {
        if (upper) {
            // Both branches keep the templates, flags and extra tag. Only the color of the chosen
            // layer comes from paramItem.
            return createWith(itemType(), this.m_upperEnabled, this.m_lowerEnabled, extraTag(), this.m_upperTemplateIdentity, this.m_lowerTemplateIdentity, paramItem, this.m_upperEmptyTemplateIdentity, this.m_lowerEmptyTemplateIdentity, this.m_lowerColorParamItem.getColorValue(), this.m_lowerColorParamItem.getIntensity());
        }
        return createWith(itemType(), this.m_upperEnabled, this.m_lowerEnabled, extraTag(), this.m_upperTemplateIdentity, this.m_lowerTemplateIdentity, colorParamItem(), this.m_upperEmptyTemplateIdentity, this.m_lowerEmptyTemplateIdentity, paramItem.getColorValue(), paramItem.getIntensity());
    }

    public APLMakeupItem cloneWithStyleFactor(float factor) {
        APLMakeupTwiceTemplateColorItem item;
        if (!isValidParam()) {
            return this;
        }
        // Each layer is scaled only when its own template is set and its own color is valid.
        // isValidParam alone does not guarantee this for either single layer.
        if (!isNormalTemplate(true) || !this.m_colorParamItem.isValidParam()) {
            item = null;
        } else {
            int upperIntensity = Math.min(100, Math.round(this.m_colorParamItem.getIntensity() * factor));
            item = cloneWithColorParamItem(this.m_colorParamItem.cloneWithIntensity(upperIntensity), true);
        }
        if (isNormalTemplate(false) && this.m_lowerColorParamItem.isValidParam()) {
            int lowerIntensity = Math.min(100, Math.round(this.m_lowerColorParamItem.getIntensity() * factor));
            if (item != null) {
                // Builds on the upper-scaled clone so that both layers are scaled in the result.
                // For example, upper 50 and lower 80 with factor 1.5 give 75 and 120, and the 120
                // is capped to 100.
                item = item.cloneWithColorParamItem(this.m_lowerColorParamItem.cloneWithIntensity(lowerIntensity), false);
            } else {
                item = cloneWithColorParamItem(this.m_lowerColorParamItem.cloneWithIntensity(lowerIntensity), false);
            }
        }
        // This is the item itself when neither layer has both a set template and a valid color.
        return item != null ? item : this;
    }

    public APLMakeupColorParamItemImpl colorParamItem(boolean upper) {
        if (upper) {
            return this.m_colorParamItem;
        }
        return this.m_lowerColorParamItem;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof APLMakeupTwiceTemplateColorItem)) {
            return false;
        }
        APLMakeupTwiceTemplateColorItem other = (APLMakeupTwiceTemplateColorItem) obj;
        // Besides super.equals, this compares both template identities and the lower color item.
        // The layer flags and empty identities are not compared here.
        if (!super.equals(other) || !APLMakeupItem.whetherSameObject(this.m_upperTemplateIdentity, other.m_upperTemplateIdentity) || !APLMakeupItem.whetherSameObject(this.m_lowerTemplateIdentity, other.m_lowerTemplateIdentity) || !APLMakeupItem.whetherSameObject(this.m_lowerColorParamItem, other.m_lowerColorParamItem)) {
            return false;
        }
        return true;
    }

    public String getLowerTemplateIdentity() {
        return this.m_lowerTemplateIdentity;
    }

    public String getTemplateIdentity(boolean upper) {
        if (upper) {
            return this.m_upperTemplateIdentity;
        }
        return this.m_lowerTemplateIdentity;
    }

    public String getUpperTemplateIdentity() {
        return this.m_upperTemplateIdentity;
    }

    public boolean isEnabled(boolean upper) {
        return upper ? this.m_upperEnabled : this.m_lowerEnabled;
    }

    public boolean isNormalColor() {
        // At least one layer must have a real template, and the base color check must also pass.
        return (isNormalTemplate(true) || isNormalTemplate(false)) && super.isNormalColor();
    }

    public boolean isNormalTemplate(boolean upper) {
        if (upper) {
            return !APLMakeupItem.whetherSameObject(this.m_upperTemplateIdentity, this.m_upperEmptyTemplateIdentity);
        }
        return !APLMakeupItem.whetherSameObject(this.m_lowerTemplateIdentity, this.m_lowerEmptyTemplateIdentity);
    }

    public boolean isValidParam() {
        // Valid when some layer has a template and some color is valid, though these need not be
        // on the same layer. For example, an upper template set with only the lower color valid
        // passes this check, yet cloneWithStyleFactor then scales neither layer.
        if ((!isNormalTemplate(true) && !isNormalTemplate(false)) || (!super.isValidParam() && !this.m_lowerColorParamItem.isValidParam())) {
            return false;
        }
        return true;
    }
}
