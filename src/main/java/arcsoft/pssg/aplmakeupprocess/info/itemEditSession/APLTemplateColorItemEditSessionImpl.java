/*
 * Edits one stored item that pairs a template identity with a single color param holding a color
 * and an intensity. Only setTemplateIdentity builds an item from scratch. Every other setter needs
 * a stored item of the expected class, clones it with one change, writes it through putItem, and
 * returns false when there is no such item. Getters fall back to the default intensity, color 0 or
 * a null template.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;

/**
 * Edits a template + color item (beard, texture eyebrow). Color and intensity need a template to
 * be set first.
 */
public class APLTemplateColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTemplateColorItemEditSession {

    private APLTemplateColorItemEditSessionImpl() {
    }

    public static APLTemplateColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateColorItemEditSessionImpl session = new APLTemplateColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateColor);
        return session;
    }

    private APLMakeupTemplateColorItem getMakeupItem() {
        APLMakeupItem item = itemOfType(itemType());
        return item instanceof APLMakeupTemplateColorItem ? (APLMakeupTemplateColorItem) item : null;
    }

    /**
     * Fetches the item again instead of reusing the caller's, and wraps the changed color param in
     * a clone of that item.
     */
    private boolean setColorParam(APLMakeupColorParamItemImpl colorParam) {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null && putItem(item.cloneWithColorParamItem(colorParam), itemType());
    }

    @Override
    public int getIntensity() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null ? item.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupTemplateColorItem item = getMakeupItem();
        // Clones only the color param with the new intensity. The template comes from the item
        // clone in setColorParam.
        return item != null && setColorParam(item.colorParamItem().cloneWithIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null ? item.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null && setColorParam(item.colorParamItem().cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null && setColorParam(item.colorParamItem().cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        // Returns false when there is no item, without consulting the color.
        return item != null && item.isNormalColor();
    }

    @Override
    public String getTemplateIdentity() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity() : null;
    }

    /** The template keeps the current color and intensity, or starts with no color at the default intensity. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupTemplateColorItem item = getMakeupItem();
        // Example: a stored item with color C and intensity 60 moves to the new template with C
        // and 60. Without a stored item the color is 0 and the intensity is the config default.
        int color = item != null ? item.getColorValue() : 0;
        // Always-use-default replaces the kept intensity but not the kept color.
        int intensity = item != null && !isAlwaysUseDefautlIntensity() ? item.getIntensity() : getDefaultIntensity();
        return putItem(getMakeupParamFactory().createMakeupTemplateColorItem(itemType(), true, getExtraTag(),
                templateIdentity, color, intensity), itemType());
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        // Returns false when there is no item. Otherwise the item is written back with an emptied
        // template rather than removed.
        return item != null && putItem(item.cloneWithEmptyTemplate(), itemType());
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTemplateColorItem item = getMakeupItem();
        return item != null && item.isNormalTemplate();
    }
}
