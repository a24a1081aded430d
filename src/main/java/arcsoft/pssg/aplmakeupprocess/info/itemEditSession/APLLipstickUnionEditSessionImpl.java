/*
 * Presents two stored items, the lipstick color item and the lip glitter item, as one lip editing
 * session keyed by lip finish. Calls for Stain go to the lipstick alone. Calls for any other
 * finish act on the glitter, but only when the stored glitter already has that finish. The
 * exception is setColorValue(lipType, colorValue), which builds a new glitter. Both items are
 * fetched fresh through the base class on every call and written back with putItem, so the session
 * keeps no item state of its own. A missing item reads as the configured default intensity or as
 * color 0.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupLipItem;

/**
 * Edits the lips as one: the lipstick color item, and the lip glitter item that gives it a finish
 * (gloss, matte, shimmer ...). The plain finish (Stain) is the lipstick alone.
 */
public class APLLipstickUnionEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLLipstickUnionEditSession {

    /**
     * These two types, not the type passed to createWith, are the ones every read and write in
     * this class uses.
     */
    private static final APLMakeupItemType LIPSTICK = APLMakeupItemType.APLMakeupItemType_Lipstick;
    private static final APLMakeupItemType GLITTER = APLMakeupItemType.APLMakeupItemType_LipGlitter;

    private APLLipstickUnionEditSessionImpl() {
    }

    public static APLLipstickUnionEditSessionImpl createWith(APLMakeupItemType itemType) {
        APLLipstickUnionEditSessionImpl session = new APLLipstickUnionEditSessionImpl();
        session.baseInitWith(itemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_LipstickUnion);
        return session;
    }

    private APLMakeupColorItem lipstick() {
        APLMakeupItem item = itemOfType(LIPSTICK);
        return item instanceof APLMakeupColorItem ? (APLMakeupColorItem) item : null;
    }

    private APLMakeupLipItem glitter() {
        APLMakeupItem item = itemOfType(GLITTER);
        return item instanceof APLMakeupLipItem ? (APLMakeupLipItem) item : null;
    }

    /**
     * Uses the per-type default lookup without an index. It gives 0 when no default intensity
     * config is set.
     */
    private static int defaultOf(APLMakeupItemType itemType) {
        APLMakeupAppProvide.APLMakeupDefaultIntensityConfig config = APLMakeupConfig.sharedInstance().defaultIntensityConfig;
        return config != null ? config.getDefaultIntensityByItemType(itemType) : 0;
    }

    /** The finish in use: the glitter's (only an enabled one with enabledOnly), else Stain. */
    @Override
    public APLMakeupLipType selectWhichLipItem(boolean enabledOnly) {
        APLMakeupLipItem glitter = glitter();
        // Example: for a disabled glitter of finish F, enabledOnly true gives Stain and
        // enabledOnly false gives F. With no glitter the result is Stain either way.
        return glitter != null && (!enabledOnly || glitter.isEnabled()) ? glitter.getLipType() : APLMakeupLipType.APLMakeupLipTypeStain;
    }

    @Override
    public int getIntensity(APLMakeupLipType lipType) {
        if (lipType == APLMakeupLipType.APLMakeupLipTypeStain) {
            return getIntensity();
        }
        APLMakeupLipItem glitter = glitter();
        // A finish other than the stored glitter's reads as the default glitter intensity, not as
        // the stored value.
        return glitter != null && glitter.getLipType() == lipType ? glitter.getIntensity() : defaultOf(GLITTER);
    }

    @Override
    public boolean setIntensity(APLMakeupLipType lipType, int intensity) {
        if (lipType == APLMakeupLipType.APLMakeupLipTypeStain) {
            return setIntensity(intensity);
        }
        APLMakeupLipItem glitter = glitter();
        // Returns false and writes nothing when there is no glitter or the glitter has another
        // finish. setColorValue with that finish must run first to create it.
        return glitter != null && glitter.getLipType() == lipType && putItem(glitter.itemWithIntensity(intensity), GLITTER);
    }

    /** The lipstick takes the color; a finish other than Stain puts a glitter of that finish on it, Stain takes the glitter off. */
    @Override
    public boolean setColorValue(APLMakeupLipType lipType, int colorValue) {
        // The lipstick is written first. The |= below lets the glitter write run even when the
        // lipstick write reports no change, and the method returns true if either write changed
        // something.
        boolean changed = setColorValue(colorValue);
        APLMakeupLipItem glitter = glitter();
        if (lipType != APLMakeupLipType.APLMakeupLipTypeStain) {
            // The glitter intensity carries over only when the finish stays the same. Switching to
            // a different finish resets it to the default.
            int intensity = glitter != null && glitter.getLipType() == lipType ? glitter.getIntensity() : defaultOf(GLITTER);
            changed |= putItem(getMakeupParamFactory().createMakeupLipItem(GLITTER, true, lipType, colorValue, intensity), GLITTER);
        } else if (glitter != null && glitter.isEnabled()) {
            // Stain writes a disabled copy of the glitter that keeps its finish and color params,
            // rather than dropping it. After this, selectWhichLipItem(true) gives Stain and
            // selectWhichLipItem(false) still gives the old finish.
            changed |= putItem(APLMakeupLipItem.createWith(GLITTER, false, glitter.getLipType(), glitter.colorParamItem()), GLITTER);
        }
        return changed;
    }

    @Override
    public int getIntensity() {
        APLMakeupColorItem lipstick = lipstick();
        return lipstick != null ? lipstick.getIntensity() : defaultOf(LIPSTICK);
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLMakeupColorItem lipstick = lipstick();
        // Returns false when there is no lipstick. Only setColorValue creates one.
        return lipstick != null && putItem(lipstick.cloneWithIntensity(intensity), LIPSTICK);
    }

    @Override
    public int getColorValue() {
        APLMakeupColorItem lipstick = lipstick();
        return lipstick != null ? lipstick.getColorValue() : 0;
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLMakeupColorItem lipstick = lipstick();
        // Keeps the current lipstick intensity unless there is no lipstick or always-use-default
        // is on. In either of those cases the config default is used.
        int intensity = lipstick != null && !isAlwaysUseDefautlIntensity() ? lipstick.getIntensity() : defaultOf(LIPSTICK);
        // This always builds a new enabled lipstick, so setting a color also creates a missing
        // lipstick and stamps it with the current extra tag.
        return putItem(getMakeupParamFactory().createMakeupColorItem(LIPSTICK, true, getExtraTag(), colorValue, intensity), LIPSTICK);
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorItem lipstick = lipstick();
        APLMakeupLipItem glitter = glitter();
        // The lipstick result is computed before the return line, and the glitter write stands on
        // the left of the ||. Both clears therefore run, and the method returns true if either one
        // changed.
        boolean changed = lipstick != null && putItem(lipstick.cloneWithClearColor(), LIPSTICK);
        return (glitter != null && putItem(glitter.itemWithClearColor(), GLITTER)) || changed;
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupColorItem lipstick = lipstick();
        return lipstick != null && lipstick.isNormalColor();
    }
}
