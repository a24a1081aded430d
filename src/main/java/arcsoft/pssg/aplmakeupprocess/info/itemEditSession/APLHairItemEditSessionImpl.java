/*
 * Edits the one hair makeup item that the session's data operation holds. It switches the item
 * between real-hair and wig templates and changes its color, intensity and light intensity. Each
 * change builds a replacement item, either by cloning the current one with new color params or
 * through the param factory, and hands it to dataOperation.setMakeupItem. Only when that call
 * reports a change are the new color params written into the operation record entry of the current
 * real-hair or wig template. The template switches read those entries back, so a template gets
 * back its last stored params. With no data operation, getMakeupItem yields null and most read
 * methods fall back to null, zero, false, the None hair type or the empty template identity.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordHair;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordItemHairParam;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APLHairItemEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLHairItemEditSession {
    /**
     * Holds the default color params last built by getDefaultWigColorParamItem, for real hair or
     * for wigs.
     */
    private APLMakeupColorParamHairItemImpl m_defaultWigColorParamItem;

    /**
     * Creates a session and binds it to the hair item type and the hair edit-session type through
     * baseInitWith before returning it.
     */
    public static APLHairItemEditSessionImpl createWith() {
        APLHairItemEditSessionImpl editSession = new APLHairItemEditSessionImpl();
        editSession.baseInitWith(APLMakeupItemType.APLMakeupItemType_Hair, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Hair);
        return editSession;
    }

    @Override
    public boolean clearColor() {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean isNormalColor = this.isNormalColor();
        APLMakeupHairItem hairItem = null;

        APLMakeupOperationRecordItemHairParam recordItem = null;
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        if (isNormalColor) {
            // isNormalColor returned true only for a non-null item, so the item fetched again here
            // is present.
            hairItem = this.getMakeupItem();
            // May be null, for example when the hair type is None. The item still changes in that
            // case, but nothing is recorded.
            recordItem = this.getCurRecordItem();
            colorParamHairItemImpl = hairItem.getColorParamItem().cloneWithClearColor();
            hairItem = hairItem.cloneWithReplaceColorParamItem(colorParamHairItemImpl, this.getExtraTag());
        }

        if (hairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
                // The record only remembers params that actually reached the data operation, so an
                // unchanged set leaves the stored template params as they were.
                if (Changed && (recordItem != null)) {
                    recordItem.setColorParamItem(colorParamHairItemImpl);
                }
                return Changed;
            }
        }

        return false;
    }

    @Override
    public boolean clearTemplate() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem existHairItem = this.getMakeupItem();
        boolean isNormalTemplate = (existHairItem != null) && (existHairItem.isNormalTemplate());
        APLMakeupHairItem hairItem = null;
        if (isNormalTemplate) {
            APLMakeupParamFactory makeupParamFactory = this.getMakeupParamFactory();
            hairItem = makeupParamFactory.createMakeupHairItemNoParam(null);
        }

        if (hairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                return dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
            }
        }

        return false;
    }

    /**
     * Picks the operation record entry that matches the current item's hair type: the single
     * real-hair entry, or the wig entry looked up by the current template identity. Any other hair
     * type, including None when there is no item, leaves the result null.
     */
    public APLMakeupOperationRecordItemHairParam getCurRecordItem() {
        APLItemsEditSessionInterface.APLMakeupHairType templateHairType = this.getTemplateHairType();
        APLMakeupOperationRecordItemHairParam recordItemHairParam = null;
        switch (templateHairType) {
            case APLMakeupHairType_RealHair:
                recordItemHairParam = this.getOperationRecord().getRealHairRecordItem();
                break;
            case APLMakeupHairType_Wig:
                recordItemHairParam = this.getOperationRecord().getWigRecordItemByTemplateIdentity(this.getTemplateIdentity());
                break;
        }
        return recordItemHairParam;
    }

    /**
     * Every call builds the defaults from the hairType passed and the current live-or-photo mode,
     * and keeps the result in the field.
     */
    public APLMakeupColorParamHairItemImpl getDefaultWigColorParamItem(APLItemsEditSessionInterface.APLMakeupHairType hairType) {
        {
            // Both defaults come from the base class for the requested hair type; the index-1
            // value may be overridden below.
            int defaultHairIntensityAtIndex_0 = this.getDefaultHairIntensityAtIndex(hairType, 0);
            int defaultHairIntensityAtIndex_1 = this.getDefaultHairIntensityAtIndex(hairType, 1);

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if ((dataOperation != null) && (dataOperation.isLiveOrPhoto())) {
                // In live-or-photo mode the index-1 default is forced to 55 for both real hair and
                // wigs, whatever the base class returned.
                defaultHairIntensityAtIndex_1 = 55;
            }

            APLMakeupParamFactory factoryInstance = APLMakeupParamFactory.sharedInstance();
            // The defaults always carry the cleared hair color. A caller that wants a color clones
            // one in, as selectRealHairTemplate does with the configured default template.
            m_defaultWigColorParamItem = factoryInstance.createColorParamHairItem(APLHairColor.clearHairColor(), defaultHairIntensityAtIndex_0, defaultHairIntensityAtIndex_1);
        }
        return m_defaultWigColorParamItem;
    }

    @Override
    public APLHairColor getHairColor() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem hairItem = this.getMakeupItem();
        // Null when no hair item exists; isSupportLightIntensity uses this result directly.
        return (hairItem != null) ? hairItem.getHairColor() : null;
    }

    @Override
    public int getIntensity() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem hairItem = this.getMakeupItem();
        // Zero stands both for a missing item and for a real zero intensity.
        return (hairItem != null) ? hairItem.getIntensity() : 0;
    }

    @Override
    public int getLightIntensity() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem hairItem = this.getMakeupItem();
        return (hairItem != null) ? hairItem.getLightIntensity() : 0;
    }

    /**
     * Looks up the item stored under this session's item type and casts it to a hair item; it
     * returns null when there is no data operation. Nothing is cached: each call asks the data
     * operation again.
     */
    public APLMakeupHairItem getMakeupItem() {

        APLMakeupHairItem hairItem = null;

        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            hairItem = (APLMakeupHairItem) dataOperation.getMakeupItemByItemType(this.itemType());
        }

        return hairItem;
    }

    /**
     * Fetches the hair operation record from the data operation's record set, keyed by this
     * session's item type; null without a data operation. The methods here read from it the
     * real-hair entry and per-wig entries looked up by template identity.
     */
    public APLMakeupOperationRecordHair getOperationRecord() {

        APLMakeupOperationRecordHair operationRecordHair = null;

        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
        if (dataOperation != null) {
            operationRecordHair = (APLMakeupOperationRecordHair) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(this.itemType());
        }

        return operationRecordHair;
    }

    @Override
    public APLItemsEditSessionInterface.APLMakeupHairType getTemplateHairType() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem existHairItem = this.getMakeupItem();
        // Reports None when no item exists, which makes getCurRecordItem return null.
        return (existHairItem != null) ? existHairItem.getHairType() : APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_None;
    }

    @Override
    public String getTemplateIdentity() {

        DebugAssert.debug_MainThreadCall_Assert();

        String Identity = null;

        APLMakeupHairItem existHairItem = this.getMakeupItem();
        if (existHairItem != null) {
            Identity = existHairItem.getTemplateIdentity();
        } else {
            // With no item, falls back to the identity the factory gives for an empty template of
            // this item type.
            APLMakeupItemType itemType = this.getItemType();
            Identity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(itemType);
        }

        return Identity;
    }

    @Override
    public RectF getWigAdjustPanZoomDispRect() {

        if (!isNormalTemplate()) {
            return null;
        }

        APLItemsEditSessionInterface.APLMakeupHairType templateHairType = this.getTemplateHairType();
        if (templateHairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return null;
        }

        APLMakeupHairItem hairItem = this.getMakeupItem();
        if (hairItem == null) {
            return null;
        }

        APLWigControlPointsInfo controlPointsInfo = hairItem.wigControlPointsInfo();
        if (controlPointsInfo == null) {
            return null;
        }

        RectF panZoomDispRect = controlPointsInfo.panZoomDispRect();
        // RectF.isEmpty is true when left >= right or top >= bottom, so a zero-size rect such as
        // (0,0,0,0) is reported as no rect.
        if (panZoomDispRect.isEmpty()) {
            return null;
        }

        return panZoomDispRect;
    }

    @Override
    public boolean isNormalColor() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem hairItem = this.getMakeupItem();

        return (hairItem != null) ? hairItem.isNormalColor() : false;
    }

    @Override
    public boolean isNormalTemplate() {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem hairItem = this.getMakeupItem();

        return (hairItem != null) ? hairItem.isNormalTemplate() : false;
    }

    @Override
    public boolean isSupportLightIntensity() {

        APLHairColor hairColor = this.getHairColor();

        return (hairColor.colorType() == APLHairColor.APLHairColorType.APLHairColorType_Normal);
    }

    @Override
    public void loadSessionData() {

        APLMakeupHairItem hairItem = this.getMakeupItem();
        do {
            if (hairItem == null) {
                break;
            }

            if (hairItem.getHairType() != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
                break;
            }

            APLMakeupOperationRecordHair operationRecord = this.getOperationRecord();
            if (operationRecord == null) {
                break;
            }

            String wigTemplateIdentity = hairItem.getTemplateIdentity();
            APLMakeupOperationRecordItemHairParam recordItem = operationRecord.getWigRecordItemByTemplateIdentity(wigTemplateIdentity);
            if (recordItem == null) {
                break;
            }

            recordItem.setWigControlPointsInfo(hairItem.wigControlPointsInfo());


        } while (false);
    }

    @Override
    public boolean retrieveWigControlPtsBound(Rect rect) {

        if (!this.isNormalTemplate()) {
            return false;
        }

        APLItemsEditSessionInterface.APLMakeupHairType templateHairType = this.getTemplateHairType();
        if (templateHairType != APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig) {
            return false;
        }

        APLMakeupHairItem hairItem = this.getMakeupItem();
        if (hairItem == null) {
            return false;
        }

        // The item's own control-point info takes priority; the engine's current wig points are
        // used only when the item has none.
        int[] controlPoints = null;
        if (hairItem.wigControlPointsInfo() != null) {
            controlPoints = hairItem.wigControlPointsInfo().controlPoints();
        } else {
            APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                controlPoints = dataOperation.getCurWigEngineControlPts();
            }
        }
        if (controlPoints == null) {
            return false;
        }

        if (rect != null) {
            do {
                int cur;
                // The bounds start at the opposite extremes so the first pair sets all four. An
                // empty array leaves them as they are, giving left Integer.MAX_VALUE and right
                // Integer.MIN_VALUE.
                int nMinX = Integer.MAX_VALUE;
                int nMaxX = Integer.MIN_VALUE;
                int nMinY = Integer.MAX_VALUE;
                int nMaxY = Integer.MIN_VALUE;

                // build bounds
                for (int i = 0; i < controlPoints.length; i += 2) {
                    // The array is read as x,y pairs, with even indexes as x and odd indexes as y,
                    // so it must have even length. Example: {10,20, 30,5} gives minX 10, maxX 30,
                    // minY 5 and maxY 20.
                    cur = controlPoints[i];
                    if (cur < nMinX) {
                        nMinX = cur;
                    }
                    if (cur > nMaxX) {
                        nMaxX = cur;
                    }

                    cur = controlPoints[i + 1];
                    if (cur < nMinY) {
                        nMinY = cur;
                    }
                    if (cur > nMaxY) {
                        nMaxY = cur;
                    }
                }

                // Rect.set takes left, top, right, bottom, so the example above becomes
                // (10,5,30,20). The max values are used as right and bottom as they are.
                rect.set(nMinX, nMinY, nMaxX, nMaxY);
            } while (false);
        }

        return true;
    }

    @Override
    public boolean selectRealHairTemplate() {

        DebugAssert.debug_MainThreadCall_Assert();

        String extraTag = this.getExtraTag();
        APLMakeupHairItem newHairItem = null;
        APLMakeupOperationRecordItemHairParam recordItem = null;


        APLMakeupHairItem existHairItem = this.getMakeupItem();
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        do {
            if ((existHairItem != null) && (existHairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair)) {
                if (!this.isForceMakeup()) {
                    break; // not change
                }
            }

            APLMakeupOperationRecordHair operationRecord = this.getOperationRecord();
            // The real-hair record entry supplies the params last stored for real hair.
            recordItem = operationRecord.realHairRecordItem();
            colorParamHairItemImpl = recordItem.colorParamItem();
            if (colorParamHairItemImpl == null) {
                // fall back to the default color params
                colorParamHairItemImpl = this.getDefaultWigColorParamItem(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair);
                // When the app config names a non-empty default normal hair-color template, the
                // defaults get that color in place of the cleared one from
                // getDefaultWigColorParamItem; otherwise the cleared color stays.
                APLMakeupAppProvide.APLMakeupTemplateIdentityConfig templateIdentityConfig = APLMakeupConfig.sharedInstance().templateIdentityConfig;
                if (templateIdentityConfig != null) {
                    String templateIdentity = templateIdentityConfig.getDefaultTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_HairColorNormal);
                    if ((templateIdentity != null) && (templateIdentity.length() > 0)) {
                        APLHairColor hairColor = APLHairColor.normalHairColorWithTemplate(templateIdentity);
                        colorParamHairItemImpl = colorParamHairItemImpl.cloneWithHairColor(hairColor);
                    }
                }
            } else {
                // Stored params are reused as they are, so the record needs no update. Clearing
                // recordItem here means only freshly built defaults get written back after a
                // successful change.
                recordItem = null;
            }

            if (colorParamHairItemImpl != null) {
                APLMakeupParamFactory makeupParamFactory = this.getMakeupParamFactory();
                newHairItem = makeupParamFactory.createMakeupRealHairItemWithColorParamItem(colorParamHairItemImpl, extraTag);
            }
        } while (false);

        if (newHairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(newHairItem, this.itemType(), this.isDecideEqualItem());
                // On the default path this stores the defaults, so the next real-hair selection
                // finds them in the record.
                if (Changed && (recordItem != null)) {
                    recordItem.setColorParamItem(colorParamHairItemImpl);
                }
                return Changed;
            }
        }

        return false;
    }

    @Override
    public boolean setHairColor(APLHairColor hairColor) {

        DebugAssert.debug_MainThreadCall_Assert();

        APLMakeupHairItem existHairItem = this.getMakeupItem();
        boolean isNormalTemplate = existHairItem != null && (existHairItem.isNormalTemplate());

        APLMakeupHairItem hairItem = null;
        APLMakeupOperationRecordItemHairParam recordItem = null;
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        if (isNormalTemplate) {
            recordItem = this.getCurRecordItem();
            colorParamHairItemImpl = existHairItem.getColorParamItem().cloneWithHairColor(hairColor);
            hairItem = existHairItem.cloneWithReplaceColorParamItem(colorParamHairItemImpl, this.getExtraTag());
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        if (hairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
                if (Changed && (recordItem != null)) {
                    recordItem.setColorParamItem(colorParamHairItemImpl);
                }
                return Changed;
            }
        }

        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean isNormalColor = this.isNormalColor();
        APLMakeupHairItem hairItem = null;
        APLMakeupOperationRecordItemHairParam recordItem = null;
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        if (isNormalColor) {
            hairItem = this.getMakeupItem();
            recordItem = this.getCurRecordItem();
            colorParamHairItemImpl = hairItem.getColorParamItem().cloneWithIntensity(intensity);
            hairItem = hairItem.cloneWithReplaceColorParamItem(colorParamHairItemImpl, this.getExtraTag());
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        if (hairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
                if (Changed && (recordItem != null)) {
                    // The changed params reach the item in every case, but the record keeps them
                    // only if they still report a normal color. So the record holds normal-color
                    // params only.
                    boolean isNormalColorParam = colorParamHairItemImpl.isNormalColor();
                    if (isNormalColorParam) {
                        recordItem.setColorParamItem(colorParamHairItemImpl);
                    }
                }
                return Changed;
            }
        }

        return false;
    }

    @Override
    public boolean setLightIntensity(int intensity) {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean isNormalColor = this.isNormalColor();
        APLMakeupHairItem hairItem = null;
        APLMakeupOperationRecordItemHairParam recordItem = null;
        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        if (isNormalColor && (this.isSupportLightIntensity())) {
            hairItem = this.getMakeupItem();
            recordItem = this.getCurRecordItem();
            colorParamHairItemImpl = hairItem.getColorParamItem().cloneWithLightIntensity(intensity);
            hairItem = hairItem.cloneWithReplaceColorParamItem(colorParamHairItemImpl, this.getExtraTag());
        } else {
            DebugAssert.debug_NSParameterAssert(false);
        }

        if (hairItem != null) {
            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
                if (Changed && (recordItem != null)) {
                    boolean isNormalColorParam = colorParamHairItemImpl.isNormalColor();
                    if (isNormalColorParam) {
                        recordItem.setColorParamItem(colorParamHairItemImpl);
                    }
                }
                return Changed;
            }
        }

        return false;
    }

    @Override
    public boolean setWigTemplateIdentity(String templateIdentity) {

        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupHairItem hairItem = null;
        APLMakeupOperationRecordItemHairParam recordItem = null;
        String extraTag = this.getExtraTag();
        APLMakeupItemEditSessionDataOperation dataOperation = null;

        APLWigControlPointsInfo wigControlPointsInfo = null;
        APLMakeupHairItem existHairItem = this.getMakeupItem();

        APLMakeupColorParamHairItemImpl colorParamHairItemImpl = null;
        do {
            if ((existHairItem != null)
                    &&
                    (existHairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig)
                    &&
                    existHairItem.getTemplateIdentity().equals(templateIdentity)) {
                if (!isForceMakeup()) {

                    break; // not change
                }
            }

            APLMakeupOperationRecordHair operationRecord = this.getOperationRecord();
            // Looks up the record entry of the requested wig, not of the current item.
            recordItem = operationRecord.getWigRecordItemByTemplateIdentity(templateIdentity);

            wigControlPointsInfo = recordItem.wigControlPointsInfo();
            // Points stored for this wig take priority. Otherwise the data operation's
            // sample-photo points for the wig are used, and with no data operation they stay null
            // and null is passed to the factory.
            do {
                if (wigControlPointsInfo != null) {
                    break;
                }
                dataOperation = this.dataOperation();
                if (dataOperation == null) {
                    break;
                }
                wigControlPointsInfo = dataOperation.getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(templateIdentity);
            } while (false);

            colorParamHairItemImpl = recordItem.colorParamItem();
            if (colorParamHairItemImpl == null) {
                // fall back to the default wig color params
                colorParamHairItemImpl = this.getDefaultWigColorParamItem(APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig);
                DebugAssert.debug_NSParameterAssert(colorParamHairItemImpl != null);
            } else {
                // Stored params are reused unchanged, so only newly built defaults are written
                // back to this wig's entry below.
                recordItem = null;
            }

            if (colorParamHairItemImpl != null) {
                APLMakeupParamFactory makeupParamFactory = this.getMakeupParamFactory();
                hairItem = makeupParamFactory.createMakeupWigHairItemWithTemplateIdentity(templateIdentity, extraTag, colorParamHairItemImpl, wigControlPointsInfo);
            }
        } while (false);

        if (hairItem != null) {
            // dataOperation is still null here whenever stored points made the sample-photo lookup
            // unnecessary, so it is fetched again.
            dataOperation = this.dataOperation();
            if (dataOperation != null) {
                boolean Changed = dataOperation.setMakeupItem(hairItem, this.itemType(), this.isDecideEqualItem());
                if (Changed && (recordItem != null)) {
                    recordItem.setColorParamItem(colorParamHairItemImpl);
                }
                return Changed;
            }
        }

        return false;
    }
}
