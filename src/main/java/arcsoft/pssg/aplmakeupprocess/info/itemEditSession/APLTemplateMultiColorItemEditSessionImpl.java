/*
 * Edits one stored item holding a template identity and a list of color layers, each with its own
 * color and intensity. The session keeps one piece of state of its own, the current layer index,
 * and the color and intensity calls act on that layer. A setter clones the layer, puts it back at
 * that index in a clone of the item, and writes the result through the data operation. It returns
 * false when there is no item or the index is past the layer count. setTemplateIdentity with a
 * color array sets the index itself, clamped to the array; other calls leave the index unchanged.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;

import java.util.ArrayList;

/**
 * Edits a template + several colors item (blush, eyeshadow): color and intensity apply to the
 * selected color layer.
 */
public class APLTemplateMultiColorItemEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession {

    /**
     * Starts at 0. setCurColorLayerIndex checks only the lower bound; setCurLayer checks the upper
     * bound when a layer is written.
     */
    private int m_curColorLayerIndex;

    private APLTemplateMultiColorItemEditSessionImpl() {
    }

    public static APLTemplateMultiColorItemEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLTemplateMultiColorItemEditSessionImpl session = new APLTemplateMultiColorItemEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TemplateMultiColor);
        return session;
    }

    private APLMakeupTemplateMultiColorItem getMakeupItem() {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        APLMakeupItem item = op != null ? op.getMakeupItemByItemType(itemType()) : null;
        return item instanceof APLMakeupTemplateMultiColorItem ? (APLMakeupTemplateMultiColorItem) item : null;
    }

    private APLMakeupColorParamItemImpl curLayer() {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        return item != null ? item.getColorParamItemAtIndex(m_curColorLayerIndex) : null;
    }

    private boolean setItem(APLMakeupItem item) {
        APLMakeupItemEditSessionDataOperation op = dataOperation();
        return op != null && item != null && op.setMakeupItem(item, itemType(), isDecideEqualItem());
    }

    private boolean setCurLayer(APLMakeupColorParamItemImpl layer) {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        // Example: with 2 layers and index 2, nothing is written and false is returned, even
        // though the getters may still have read a value.
        if (item == null || layer == null || m_curColorLayerIndex >= item.getColorCount()) {
            return false;
        }
        return setItem(item.cloneWithColorParamItem(layer, m_curColorLayerIndex));
    }

    @Override
    public boolean setCurColorLayerIndex(int index) {
        if (index < 0) {
            return false;
        }
        // Not checked against the current item's layer count, which can differ for each template.
        m_curColorLayerIndex = index;
        return true;
    }

    @Override
    public int getIntensity() {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null ? layer.getIntensity() : getDefaultIntensity();
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null && setCurLayer(layer.cloneWithIntensity(intensity));
    }

    @Override
    public int getColorValue() {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null ? layer.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null && setCurLayer(layer.cloneWithColorValue(colorValue));
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null && setCurLayer(layer.cloneWithClearColor());
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupColorParamItemImpl layer = curLayer();
        return layer != null && layer.isNormalColor();
    }

    @Override
    public String getTemplateIdentity() {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        return item != null ? item.getTemplateIdentity() : null;
    }

    @Override
    public boolean setTemplateIdentity(String templateIdentity) {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        // Keeps the existing layers under the new template. When there are none, a single layer
        // with color 0 at the default intensity is used.
        ArrayList<APLMakeupColorParamItemImpl> layers = item != null ? item.getColorParamItems() : null;
        if (layers == null || layers.isEmpty()) {
            layers = new ArrayList<>();
            layers.add(getMakeupParamFactory().createColorParamItem(0, getDefaultIntensity()));
        }
        // A new list object is passed in, holding the same layer objects.
        return setItem(getMakeupParamFactory().createMakeupTemplateMultiColorItem(itemType(), true, getExtraTag(),
                templateIdentity, new ArrayList<>(layers)));
    }

    /** A template with the given colors, one layer each, at the default intensity of their layer. */
    @Override
    public boolean setTemplateIdentity(String templateIdentity, int[] colors, int colorLayerIndex) {
        if (colors == null || colors.length == 0) {
            // A null or empty array falls back to keeping the current layers and leaves the layer
            // index as it is.
            return setTemplateIdentity(templateIdentity);
        }
        ArrayList<APLMakeupColorParamItemImpl> layers = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // Layer i takes the config default at index i. For example, colors {A, B} give layers
            // (A, default at 0) and (B, default at 1).
            layers.add(getMakeupParamFactory().createColorParamItem(colors[i], getDefaultIntensityAtIndex(i)));
        }
        // Clamps the index into 0 to colors.length - 1, so index 5 with 3 colors gives 2 and -1
        // gives 0. It is set before the write, so it changes even when the write returns false.
        m_curColorLayerIndex = Math.max(0, Math.min(colorLayerIndex, colors.length - 1));
        return setItem(getMakeupParamFactory().createMakeupTemplateMultiColorItem(itemType(), true, getExtraTag(),
                templateIdentity, layers));
    }

    @Override
    public boolean clearTemplate() {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        // Returns false when there is no item. Otherwise the item is written back with an emptied
        // template, and the layer index is kept.
        return item != null && setItem(item.cloneWithEmptyTemplate());
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupTemplateMultiColorItem item = getMakeupItem();
        return item != null && item.isNormalTemplate();
    }
}
