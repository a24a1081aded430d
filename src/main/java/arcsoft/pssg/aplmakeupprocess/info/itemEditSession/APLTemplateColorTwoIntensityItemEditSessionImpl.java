/*
 * Edits one stored item that pairs a template identity with a color param holding a color and two
 * intensities, the second read as thickness. Reads go through colorParam(), which takes the params
 * of the current item. Writes replace those params in a clone of the item through setColorParam.
 * Every setter except setTemplateIdentity returns false and writes nothing when no item of the
 * expected class is stored, so a template must be set first. Defaults come from config index 0 for
 * the main intensity and index 1 for thickness.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorTwoIntensityItem;

/**
 * Edits a template + color item with a second (thickness) intensity (eyebrow). Color and
 * intensities need a template to be set first.
 */
public class APLTemplateColorTwoIntensityItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession {

    private APLTemplateColorTwoIntensityItemEditSessionImpl() {
    }

    public static APLTemplateColorTwoIntensityItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateColorTwoIntensityItemEditSessionImpl session = new APLTemplateColorTwoIntensityItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateColorTwoIntensity);
        return session;
    }

    private APLMakeupTemplateColorTwoIntensityItem getMakeupItem() {
        APLMakeupItem item = itemOfType(itemType());
        return item instanceof APLMakeupTemplateColorTwoIntensityItem ? (APLMakeupTemplateColorTwoIntensityItem) item : null;
    }

    /**
     * Returns null when there is no data operation or the stored item has another class.
     */
    private APLMakeupColorParamTwoIntensityItemImpl colorParam() {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        return item != null ? item.colorParamItem() : null;
    }

    private boolean setColorParam(APLMakeupColorParamTwoIntensityItemImpl colorParam) {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        // Fetches the item again rather than using the one colorParam() read. It then wraps the
        // new params in a clone of that item and writes it.
        return item != null && putItem(item.cloneWithColorParamItem(colorParam), itemType());
    }

    @Override
    public int getIntensity() {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithIntensity(intensity));
    }

    @Override
    public int getThickIntensity() {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        // Thickness falls back to the default at index 1, not the main default at index 0.
        return cp != null ? cp.getThickIntensity() : getDefaultIntensityAtIndex(1);
    }

    @Override
    public boolean setThickIntensity(int intensity) {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        // Sends params cloned with the new thickness. The main intensity setter above does the
        // same for index 0.
        return cp != null && setColorParam(cp.cloneWithThickIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        return item != null && item.isNormalColor();
    }

    @Override
    public String getTemplateIdentity() {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity() : null;
    }

    /** The template keeps the current color and intensities, or starts with no color at the default ones. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupColorParamTwoIntensityItemImpl cp = colorParam();
        // One flag decides both intensities, so they are kept or reset together. The color is kept
        // whenever params exist, even with always-use-default on. Example: params (C, 70, 40) with
        // always-use-default on give C with the config defaults at index 0 and index 1.
        boolean keep = cp != null && !isAlwaysUseDefautlIntensity();
        return putItem(getMakeupParamFactory().createMakeupTemplateColorTwoIntensityItem(itemType(), true, getExtraTag(),
                templateIdentity, cp != null ? cp.getColorValue() : 0, keep ? cp.getIntensity() : getDefaultIntensity(),
                keep ? cp.getThickIntensity() : getDefaultIntensityAtIndex(1)), itemType());
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        // Returns false when there is no item. Otherwise the item is written back with an emptied
        // template.
        return item != null && putItem(item.cloneWithEmptyTemplate(), itemType());
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTemplateColorTwoIntensityItem item = getMakeupItem();
        return item != null && item.isNormalTemplate();
    }
}
