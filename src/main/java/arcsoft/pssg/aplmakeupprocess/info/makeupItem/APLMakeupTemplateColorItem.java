/*
 * A color item tied to a template identity, plus a second identity that marks the empty template.
 * When the two identities are equal the item counts as empty, and isNormalTemplate, isNormalColor
 * and isValidParam all report false. Changed copies are built through createWith, which always
 * carries the empty identity over.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTemplateColorItem extends APLMakeupColorItem {
    private APLMakeupTemplateColorItem() {
    }

    public static APLMakeupTemplateColorItem createWith(APLMakeupItemType itemType, boolean enabled, String extraTag, String templateIdentity, APLMakeupColorParamItemImpl colorParamItem, String emptyTemplateIdentity) {
        DebugAssert.debug_NSParameterAssert(templateIdentity != null);
        DebugAssert.debug_NSParameterAssert(colorParamItem != null);
        DebugAssert.debug_NSParameterAssert(emptyTemplateIdentity != null);

        APLMakeupTemplateColorItem item = new APLMakeupTemplateColorItem();
        // Type, enabled flag, tag and color parameter go through the parent initWith; the two
        // identities are set afterwards on the new object.
        item.initWith(itemType, enabled, extraTag, colorParamItem);
        item.m_templateIdentity = templateIdentity;
        item.m_emptyTemplateIdentity = emptyTemplateIdentity;

        return item;
    }

    public APLMakeupTemplateColorItem cloneWithColorParamItem(APLMakeupColorParamItemImpl colorParamItem) {
        return APLMakeupTemplateColorItem.createWith(this.itemType(), m_enabled, this.extraTag(), this.m_templateIdentity, colorParamItem, this.m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateColorItem cloneWithEmptyTemplate() {
        // Drops the extra tag and switches to the empty identity, so the copy fails
        // isNormalTemplate.
        return APLMakeupTemplateColorItem.createWith(this.itemType(), m_enabled, null, this.m_emptyTemplateIdentity, this.m_colorParamItem, this.m_emptyTemplateIdentity);
    }

    @Override
    public APLMakeupItem cloneWithStyleFactor(float styleFactor) {
        // Intensity 50 with factor 1.5 gives 75, while 80 with factor 1.5 gives 120, which is
        // capped to 100.
        int intensity = Math.min(100, Math.round(this.getIntensity() * styleFactor));
        APLMakeupColorParamItemImpl colorParamItem = this.m_colorParamItem.cloneWithIntensity(intensity);

        return this.cloneWithColorParamItem(colorParamItem);
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof APLMakeupTemplateColorItem)) {
            return false;
        }
        APLMakeupTemplateColorItem item = (APLMakeupTemplateColorItem)o;

        // Only the current template identity is added to the parent check; the empty identity is
        // not compared.
        return super.equals(item) && APLMakeupItem.whetherSameObject(this.m_templateIdentity, item.m_templateIdentity);
    }

    public String getTemplateIdentity() {
        return this.m_templateIdentity;
    }

    @Override
    public boolean isNormalColor() {
        return this.isNormalTemplate() && super.isNormalColor();
    }

    public boolean isNormalTemplate() {
        // Uses the null-safe comparison, so two null identities also count as the empty template.
        return APLMakeupItem.whetherSameObject(this.m_templateIdentity, m_emptyTemplateIdentity) == false;
    }

    @Override
    public boolean isValidParam() {
        return (this.isNormalTemplate() && super.isValidParam());
    }

    private String m_templateIdentity;
    private String m_emptyTemplateIdentity;
}
