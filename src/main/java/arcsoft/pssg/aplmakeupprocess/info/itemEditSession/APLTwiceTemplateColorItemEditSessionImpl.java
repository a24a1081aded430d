/*
 * Edits one item that carries an upper and a lower template, each with its own color parameters,
 * by always building a changed copy and storing it back through putItem. The session holds only a
 * flag for which half is selected. Each call reads the current item with itemOfType, reads or
 * changes the selected half, and returns false when there is no item of the right class.
 * setTemplateIdentity is the one edit that can create the item when none exists, using factory
 * empty templates and default intensities for the half not being set.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

/**
 * Edits an item with an upper and a lower template, each with its own color (eyeliner, lashes):
 * every call works on the selected one (upper at first).
 */
public class APLTwiceTemplateColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession {

    /**
     * Selects which half every later call reads and edits. It stays set until selectUpperTemplate
     * changes it, and starts on the upper half.
     */
    private boolean m_upper = true;

    private APLTwiceTemplateColorItemEditSessionImpl() {
    }

    /**
     * The constructor is private, so this is the only way to build the session. baseInitWith
     * records the item type and tags the session with the twice-template-color session type.
     */
    public static APLTwiceTemplateColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTwiceTemplateColorItemEditSessionImpl session = new APLTwiceTemplateColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceTemplateColor);
        return session;
    }

    /**
     * Returns null both when no item of this type is stored and when the stored item is of another
     * class. Every caller treats either case as "no item".
     */
    private APLMakeupTwiceTemplateColorItem getMakeupItem() {
        APLMakeupItem item = itemOfType(itemType());
        return item instanceof APLMakeupTwiceTemplateColorItem ? (APLMakeupTwiceTemplateColorItem) item : null;
    }

    /**
     * Yields the color parameters of the selected half only, or null when there is no item.
     */
    private APLMakeupColorParamItemImpl colorParam() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        return item != null ? item.colorParamItem(m_upper) : null;
    }

    /**
     * The change is never made in place. A copy of the item with the selected half's color
     * replaced is handed to putItem, and this returns putItem's result, or false when there is no
     * item.
     */
    private boolean setColorParam(APLMakeupColorParamItemImpl colorParam) {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        return item != null && putItem(item.cloneWithColorParamItem(colorParam, m_upper), itemType());
    }

    @Override
    public void selectUpperTemplate(boolean upper) {
        m_upper = upper;
    }

    @Override
    public int getIntensity() {
        APLMakeupColorParamItemImpl cp = colorParam();
        // With no item, the default intensity comes from index 0 for the upper half and index 1
        // for the lower half, the same indices setTemplateIdentity uses.
        return cp != null ? cp.getIntensity() : getDefaultIntensityAtIndex(m_upper ? 0 : 1);
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupColorParamItemImpl cp = colorParam();
        // Reports color 0 when there is no item, so callers cannot tell this apart from a stored
        // color value of 0.
        return cp != null ? cp.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorParamItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupColorParamItemImpl cp = colorParam();
        // Both checks apply to the selected half: it must have a normal template and a normal
        // color. A non-null cp implies the item existed a moment earlier, which is what the second
        // getMakeupItem call relies on.
        return cp != null && getMakeupItem().isNormalTemplate(m_upper) && cp.isNormalColor();
    }

    @Override
    public String getTemplateIdentity() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity(m_upper) : null;
    }

    /** Sets the selected template; the other one, and each color, stay as they are. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        // The selected half takes the new identity. The other half keeps its current identity, or,
        // with no item, gets the factory's empty template for that half.
        String upperId = m_upper ? templateIdentity
                : item != null ? item.getUpperTemplateIdentity() : APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itemType());
        String lowerId = !m_upper ? templateIdentity
                : item != null ? item.getLowerTemplateIdentity() : APLMakeupParamFactory.getLowerEmptyTemplateIdentityByItemType(itemType());
        // Null colors here mean no item exists; the call below then fills in color 0 and the
        // default intensity for each half.
        APLMakeupColorParamItemImpl upper = item != null ? item.colorParamItem(true) : null;
        APLMakeupColorParamItemImpl lower = item != null ? item.colorParamItem(false) : null;
        // The selected half is always enabled. The other half keeps its enabled flag, or is
        // disabled when there is no item. Example: lower half selected and no item gives upper
        // disabled with the empty upper template, and lower enabled with the new template; both
        // colors are 0 with default intensities.
        return putItem(getMakeupParamFactory().createMakeupTwiceTemplateColorItem(itemType(),
                m_upper || (item != null && item.isEnabled(true)), !m_upper || (item != null && item.isEnabled(false)),
                getExtraTag(), upperId, lowerId,
                upper != null ? upper.getColorValue() : 0, upper != null ? upper.getIntensity() : getDefaultIntensityAtIndex(0),
                lower != null ? lower.getColorValue() : 0, lower != null ? lower.getIntensity() : getDefaultIntensityAtIndex(1)),
                itemType());
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        // The template is cleared only on the selected half; the other half and both colors are
        // carried over unchanged by the item's own clone.
        return item != null && putItem(item.cloneWithClearTemplate(m_upper), itemType());
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTwiceTemplateColorItem item = getMakeupItem();
        return item != null && item.isNormalTemplate(m_upper);
    }
}
