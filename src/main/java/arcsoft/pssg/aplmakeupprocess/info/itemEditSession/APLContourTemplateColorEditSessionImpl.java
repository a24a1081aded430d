/*
 * Edits a two-sided, multi-area template color item. m_lighting picks the highlight (true) or
 * shadow side, and m_areaType picks the face area; every getter and setter reads or writes only
 * that side and area, so callers select them first. Template changes go through setTemplateColor,
 * which builds an empty item when none exists, so a template can be set on a fresh item. Color and
 * intensity edits need a color param already present for the selected side and area, and otherwise
 * return false.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;

/**
 * Edits a contour-like item (contour, bronzer, eye concealer): a highlight and a shadow side, each
 * with a template and color per face area. Every call works on the selected side and area
 * (highlight, forehead at first).
 */
public class APLContourTemplateColorEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLContourTemplateColorEditSession {

    /**
     * Selected side: true for highlight, false for shadow. It also picks default intensity index 0
     * or 1.
     */
    private boolean m_lighting = true;
    private APLItemsEditSessionInterface.APLMakeupContourAreaType m_areaType =
            APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead;

    private APLContourTemplateColorEditSessionImpl() {
    }

    public static APLContourTemplateColorEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLContourTemplateColorEditSessionImpl session = new APLContourTemplateColorEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceMultiTemplateColor);
        return session;
    }

    private APLTwiceMultiTemplateColorImpl getMakeupItem() {
        APLMakeupItem item = itemOfType(itemType());
        return item instanceof APLTwiceMultiTemplateColorImpl ? (APLTwiceMultiTemplateColorImpl) item : null;
    }

    private APLMakeupColorParamItemImpl colorParam() {
        APLTwiceMultiTemplateColorImpl item = getMakeupItem();
        // Null when there is no item or the selected side and area have no color param.
        return item != null ? item.colorParamItem(m_lighting, m_areaType) : null;
    }

    /** Sets the template and color of the selected side and area; an empty template removes the area. */
    private boolean setTemplateColor(String templateIdentity, APLMakeupColorParamItemImpl colorParam) {
        APLTwiceMultiTemplateColorImpl item = getMakeupItem();
        if (item == null) {
            // A fresh item with nothing set, so the first template can be placed into it.
            item = getMakeupParamFactory().createMakeupTwiceMultiTemplateColorItem(itemType(), true, null, null, null, null);
        }
        // Each side keeps its own tag: the highlight side uses the item's extraTag and the shadow
        // side its secondExtraTag.
        String colorTag = m_lighting ? item.extraTag() : item.secondExtraTag();
        // The item is not changed in place; the clone with the new template and color is stored
        // through putItem under this session's item type.
        return putItem(item.cloneWithNewTemplateColor(m_lighting, m_areaType, templateIdentity, colorTag, colorParam), itemType());
    }

    @Override
    public void selectCurOperateContext(boolean highlight) {
        m_lighting = highlight;
    }

    @Override
    public boolean setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType areaType) {
        // Returns false for null or for the area already selected, so true means the area actually
        // changed.
        if (areaType == null || areaType == m_areaType) {
            return false;
        }
        m_areaType = areaType;
        return true;
    }

    @Override
    public int getIntensity() {
        APLMakeupColorParamItemImpl cp = colorParam();
        // Without a color param, the default is looked up by side: index 0 for highlight, 1 for
        // shadow.
        return cp != null ? cp.getIntensity() : getDefaultIntensityAtIndex(m_lighting ? 0 : 1);
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorParamItemImpl cp = colorParam();
        // Passes the current template identity back, so only the intensity changes; setColorValue
        // and clearColor follow the same pattern.
        return cp != null && setTemplateColor(getTemplateIdentity(), cp.cloneWithIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null ? cp.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null && setTemplateColor(getTemplateIdentity(), cp.cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null && setTemplateColor(getTemplateIdentity(), cp.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLTwiceMultiTemplateColorImpl item = getMakeupItem();
        return item != null && item.isNormalColor(m_lighting, m_areaType);
    }

    @Override
    public String getTemplateIdentity() {
        APLTwiceMultiTemplateColorImpl item = getMakeupItem();
        return item != null ? item.templateIdentity(m_lighting, m_areaType) : null;
    }

    /** The area's template keeps its color and intensity, or starts with no color at the default intensity. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupColorParamItemImpl cp = colorParam();
        if (cp == null || isAlwaysUseDefautlIntensity()) {
            // A new color param is built when the area has none, or when the session always uses
            // the default intensity. It keeps the old color value (0 if none) and takes the side's
            // default intensity. For example, a shadow area at intensity 70 with that flag set
            // keeps its color but gets the default at index 1.
            cp = getMakeupParamFactory().createColorParamItem(cp != null ? cp.getColorValue() : 0, getDefaultIntensityAtIndex(m_lighting ? 0 : 1));
        }
        return setTemplateColor(templateIdentity, cp);
    }

    @Override
    public boolean clearTemplate() {
        // Clears only a template that counts as normal; the current color param is passed on with
        // a null template.
        return isNormalTemplate() && setTemplateColor(null, colorParam());
    }

    @Override
    public boolean isNormalTemplate() {
        APLTwiceMultiTemplateColorImpl item = getMakeupItem();
        return item != null && item.isNormalTemplate(m_lighting, m_areaType);
    }
}
