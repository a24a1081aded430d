/*
 * Edits an eye color item made of a template identity and a color param with one color and three
 * intensities. Getters read the stored item and fall back to defaults (indices 0, 1 and 2 for
 * color, texture and texture area intensity) or color 0. Setters build a new item and store it
 * with putItem. Only setTemplateIdentity can create the item; every other setter returns false
 * until an item with a color param exists.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLEyeColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamThreeIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;

/**
 * Edits the iris color item: a template, a color and three intensities (color, texture, texture
 * area). Color and intensities need a template to be set first.
 */
public class APLEyeColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLEyeColorSession {

    private APLEyeColorItemEditSessionImpl() {
    }

    public static APLEyeColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLEyeColorItemEditSessionImpl session = new APLEyeColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_EyeColor);
        return session;
    }

    private APLEyeColorItem getMakeupItem() {
        APLMakeupItem item = itemOfType(itemType());
        // Null when the stored item for this type is missing or is not an eye color item.
        return item instanceof APLEyeColorItem ? (APLEyeColorItem) item : null;
    }

    private APLMakeupColorParamThreeIntensityItemImpl colorParam() {
        APLEyeColorItem item = getMakeupItem();
        return item != null ? item.getColorParam() : null;
    }

    private boolean setColorParam(APLMakeupColorParamThreeIntensityItemImpl colorParam) {
        APLEyeColorItem item = getMakeupItem();
        // Needs both an existing item and a color param. The new item comes from
        // itemWithColorParamItem and is stored under this session's item type.
        return item != null && colorParam != null && putItem(item.itemWithColorParamItem(colorParam), itemType());
    }

    private boolean setIntensities(int intensity, int textureIntensity, int areaIntensity) {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        // Rebuilds the param with all three intensities as given and the current color value kept;
        // returns false when no param exists.
        return cp != null && setColorParam(new APLMakeupColorParamThreeIntensityItemImpl()
                .initWithColorValue(cp.getColorValue(), intensity, textureIntensity, areaIntensity));
    }

    @Override
    public int getIntensity() {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        // The other two intensities are read first, so only the color intensity changes. For
        // example, values 50, 30, 20 with setIntensity(80) give 80, 30, 20.
        return setIntensities(intensity, getTextureIntensity(), getTextureAreaIntensity());
    }

    @Override
    public int getTextureIntensity() {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getTextureIntensity() : getDefaultIntensityAtIndex(1);
    }

    @Override
    public boolean setTextureIntensity(int intensity) {
        // Same pattern as setIntensity, replacing only the texture intensity.
        return setIntensities(getIntensity(), intensity, getTextureAreaIntensity());
    }

    @Override
    public int getTextureAreaIntensity() {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getAreaIntensity() : getDefaultIntensityAtIndex(2);
    }

    @Override
    public boolean setTextureAreaIntensity(int intensity) {
        // Same pattern, replacing only the texture area intensity.
        return setIntensities(getIntensity(), getTextureIntensity(), intensity);
    }

    @Override
    public int getColorValue() {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null ? cp.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorParamThreeIntensityItemImpl cp = colorParam();
        return cp != null && setColorParam(cp.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLEyeColorItem item = getMakeupItem();
        return item != null && item.isNormalColor();
    }

    @Override
    public String getTemplateIdentity() {
        APLEyeColorItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity() : null;
    }

    /** The template keeps the current color and intensities, or starts with no color at the default ones. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLEyeColorItem item = getMakeupItem();
        // With an existing item, and unless the session always uses default intensities, the item
        // is copied with just the new template.
        if (item != null && !isAlwaysUseDefautlIntensity()) {
            return putItem(item.itemWithTemplateIdentity(templateIdentity), itemType());
        }
        // Otherwise a new item is built from scratch, using the session's own extra tag. The
        // current color value is kept (0 when no item exists), and all three intensities reset to
        // their defaults at indices 0, 1 and 2.
        APLMakeupColorParamThreeIntensityItemImpl cp = new APLMakeupColorParamThreeIntensityItemImpl().initWithColorValue(
                getColorValue(), getDefaultIntensity(), getDefaultIntensityAtIndex(1), getDefaultIntensityAtIndex(2));
        return putItem(getMakeupParamFactory().createMakeupEyeColorItem(itemType(), true, getExtraTag(), templateIdentity, cp), itemType());
    }

    @Override
    public boolean clearTemplate() {
        APLEyeColorItem item = getMakeupItem();
        // Needs an existing item; the copy from itemWithEmptyTemplate is stored in its place.
        return item != null && putItem(item.itemWithEmptyTemplate(), itemType());
    }

    @Override
    public boolean isNormalTemplate() {
        APLEyeColorItem item = getMakeupItem();
        return item != null && item.isNormalTemplate();
    }
}
