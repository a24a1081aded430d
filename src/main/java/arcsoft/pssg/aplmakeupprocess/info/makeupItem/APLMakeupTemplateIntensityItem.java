/*
 * Represents a makeup item that has an intensity and also names a template, along with the
 * identity that stands for "no template". The createWith factory sets the base fields through
 * initWithItemType and then stores both identities. Each clone is built through createWith and
 * passes the empty identity on, so isNormalTemplate still has its reference value.
 */
package arcsoft.pssg.aplmakeupprocess.info.makeupItem;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;

public class APLMakeupTemplateIntensityItem extends APLMakeupIntensityItem {
    /**
     * The value that m_templateIdentity is compared with to tell whether a real template is
     * chosen.
     */
    protected String m_emptyTemplateIdentity;
    protected String m_templateIdentity;

    APLMakeupTemplateIntensityItem() {
    }

    public static APLMakeupTemplateIntensityItem createWith(APLMakeupItemType type, Boolean enabled, String extraTag, String templateIdentity, int intensity, String emptyTemplateIdentity) {
        // Only the empty identity is asserted; templateIdentity may be null, and isNormalTemplate
        // treats that as no template.
        DebugAssert.debug_NSParameterAssert(emptyTemplateIdentity != null);
        APLMakeupTemplateIntensityItem item = new APLMakeupTemplateIntensityItem();
        item.initWithItemType(type, enabled.booleanValue(), extraTag, intensity);
        item.m_templateIdentity = templateIdentity;
        item.m_emptyTemplateIdentity = emptyTemplateIdentity;
        return item;
    }

    public APLMakeupTemplateIntensityItem cloneWithEmptyTemplate() {
        // Passes the empty identity as both the template and the empty identity and drops the
        // extra tag. Type, enabled flag and intensity are kept.
        return createWith(itemType(), this.m_enabled, null, this.m_emptyTemplateIdentity, getIntensity(), this.m_emptyTemplateIdentity);
    }

    public APLMakeupTemplateIntensityItem cloneWithIntensity(int intensity) {
        return createWith(itemType(), this.m_enabled, extraTag(), this.m_templateIdentity, intensity, this.m_emptyTemplateIdentity);
    }

    public APLMakeupItem cloneWithStyleFactor(float factor) {
        // Scales the intensity, rounds it and caps it at 100. For example, 60 with factor 1.5
        // gives 90, and with factor 2 gives 120, which is capped to 100.
        return cloneWithIntensity(Math.min(100, Math.round(getIntensity() * factor)));
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof APLMakeupTemplateIntensityItem)) {
            return false;
        }
        APLMakeupTemplateIntensityItem other = (APLMakeupTemplateIntensityItem) obj;
        // Only the template identity is compared here, and the remaining state is left to
        // super.equals. The empty identity is not compared.
        if (!APLMakeupItem.whetherSameObject(this.m_templateIdentity, other.m_templateIdentity) || !super.equals(other)) {
            return false;
        }
        return true;
    }

    public String getTemplateIdentity() {
        return this.m_templateIdentity;
    }

    public boolean isNormalTemplate() {
        String templateIdentity = this.m_templateIdentity;
        // A null template, or one that matches the empty identity, counts as no template.
        if (templateIdentity == null || APLMakeupItem.whetherSameObject(templateIdentity, this.m_emptyTemplateIdentity)) {
            return false;
        }
        return true;
    }

    public boolean isValidParam() {
        return super.isValidParam() && isNormalTemplate();
    }

    public String templateIdentity() {
        return this.m_templateIdentity;
    }
}
