/*
 * Edits a foundation color item together with four skin items derived from it: skin soften,
 * deblemish, skin gloss and anti-shine. It also keeps a foundation operation record holding the
 * selected foundation type, an intensity number and a modal intensity. The public setters read the
 * stored items and the record through dataOperation(), compute new values and pass them to
 * submitFoundationItem, which sends one batch of skin items plus the color item to setMakeupItems.
 * loadSessionData runs the other way, inferring the type and modal intensity from whichever skin
 * items are active. Most setters read the foundation type from the record before computing, which
 * is why setColorValue with a type stores a changed type before it reads the record's intensity.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLFoundationOperationRecord;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import java.util.ArrayList;

/**
 * Holds no instance state of its own, only the static rates below. Every value is read through
 * dataOperation(), so the getters return 0 or null when that operation or the stored item is
 * missing.
 */
public class APLFoundationEditSessionImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLFoundationEditSession {
    /**
     * Scales modal intensity to anti-shine strength for Matte and is divided back out in
     * loadSessionData; modal 50 gives 50*0.4+30 = 50.
     */
    public static final float AntishineRate = 0.4f;
    /**
     * Share of the foundation intensity and of the new value that
     * getCombineIntensityItemWithFoundationItem applies to the deblemish item.
     */
    public static final float DeblemishRate = 0.2f;
    /**
     * Scales modal intensity to skin gloss on top of an offset of 20: Dewy uses it directly and
     * Cushion uses a third of it.
     */
    public static final float SkinGlossRate = 0.6f;
    /**
     * Share used for skin softening, and for any item type other than DeBlemish passed to
     * getCombineIntensityItemWithFoundationItem.
     */
    public static final float SkinSoftenRate = 0.4f;

    APLFoundationEditSessionImpl() {
    }

    /**
     * Builds an instance and runs baseInitWith with the given item type and the Foundation session
     * type.
     */
    public static APLFoundationEditSessionImpl createWith(APLMakeupItemType aplMakeupItemType) {
        APLFoundationEditSessionImpl aplFoundationEditSession = new APLFoundationEditSessionImpl();

        aplFoundationEditSession.baseInitWith(aplMakeupItemType, APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Foundation);
        return aplFoundationEditSession;
    }

    // Replaces the share the current foundation contributes to the item's intensity with the share of the new value.
    private APLMakeupIntensityItem getCombineIntensityItemWithFoundationItem(APLMakeupItemType aplMakeupItemType, int value) {
        // DeBlemish takes the 0.2 share and every other type takes 0.4; only SkinSoften is passed
        // as another type in this class.
        float rate;
        if (aplMakeupItemType == APLMakeupItemType.APLMakeupItemType_DeBlemish) {
            rate = DeblemishRate;
        } else {
            rate = SkinSoftenRate;
        }
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        // Only a normal-colored foundation counts as having contributed, and its share is
        // truncated to int before the subtraction.
        int foundationShare = aplMakeupColorItem != null && aplMakeupColorItem.isNormalColor() ? (int)(aplMakeupColorItem.getIntensity() * rate) : 0;
        APLMakeupIntensityItem aplMakeupIntensityItem = this.getMakeupIntensityItem(aplMakeupItemType);
        float currentIntensity = aplMakeupIntensityItem != null ? aplMakeupIntensityItem.getIntensity() : 0.0f;
        // Example for SkinSoften: foundation intensity 50 gives a share of (int)(50*0.4) = 20, so
        // a current value of 30 and a new value of 75 give max(0, 30-20) + 75*0.4 = 40. The clamp
        // stops a share larger than the current value from making it negative.
        float combined = Math.max(0.0f, currentIntensity - foundationShare) + value * rate;
        APLMakeupParamFactory aplMakeupParamFactory = this.getMakeupParamFactory();
        // The int intensity is the truncated float, so 40.8 is stored as 40 alongside 40.8.
        return aplMakeupParamFactory.createMakeupIntensityItem(aplMakeupItemType, (int)combined, combined);
    }

    /**
     * Fetches the stored item of the given type and casts it, returning null when no data
     * operation is attached.
     */
    private APLMakeupIntensityItem getMakeupIntensityItem(APLMakeupItemType aplMakeupItemType) {
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation aplMakeupItemEditSessionDataOperation = this.dataOperation();
        if (aplMakeupItemEditSessionDataOperation != null) {
            return (APLMakeupIntensityItem)aplMakeupItemEditSessionDataOperation.getMakeupItemByItemType(aplMakeupItemType);
        }
        return null;
    }

    /**
     * The foundation item is always looked up under the Foundation type, whatever item type the
     * session was created with.
     */
    private APLMakeupColorItem getMakeupItem() {
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation aplMakeupItemEditSessionDataOperation = this.dataOperation();
        if (aplMakeupItemEditSessionDataOperation != null) {
            return (APLMakeupColorItem)aplMakeupItemEditSessionDataOperation.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
        }
        return null;
    }

    /**
     * The foundation record is looked up in the operation record set under the Foundation type.
     */
    private APLFoundationOperationRecord getOperationRecord() {
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation aplMakeupItemEditSessionDataOperation = this.dataOperation();
        if (aplMakeupItemEditSessionDataOperation != null) {
            return (APLFoundationOperationRecord)aplMakeupItemEditSessionDataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(APLMakeupItemType.APLMakeupItemType_Foundation);
        }
        return null;
    }

    /**
     * Each of the four known foundation types writes all four skin items, so one type's items
     * overwrite what another type set. Each skin item is derived from the passed intensity,
     * recombined with value 0 to strip the foundation's share, or set to 0. The intensity passed
     * in is the modal intensity, not the foundation's own intensity.
     */
    private boolean submitFoundationItem(APLMakeupColorItem aplMakeupColorItem, int intensity, APLItemsEditSessionInterface.APLFoundationType foundationType) {
        ArrayList<APLMakeupItem> items = new ArrayList<>();
        ArrayList<APLMakeupItemType> itemTypes = new ArrayList<>();
        switch (foundationType) {
            // Normal: softening and deblemish follow the intensity, while gloss and anti-shine are
            // set to 0.
            case APLFoundationTypeNormal: {
                APLMakeupItemType skinSoftenType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                items.add(this.getCombineIntensityItemWithFoundationItem(skinSoftenType, intensity));
                itemTypes.add(skinSoftenType);
                APLMakeupItemType deBlemishType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                items.add(this.getCombineIntensityItemWithFoundationItem(deBlemishType, intensity));
                itemTypes.add(deBlemishType);
                APLMakeupItemType skinGlossType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(skinGlossType, 0, 0.0f));
                itemTypes.add(skinGlossType);
                APLMakeupItemType antiShineType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(antiShineType, 0, 0.0f));
                itemTypes.add(antiShineType);
                break;
            }
            case APLFoundationTypeDewy: {
                // Example: intensity 50 gives 50*0.6+20 = 50, while intensity 0 gives exactly 20,
                // which the check turns into 0 so the gloss is off rather than at its floor.
                float dewyGloss = intensity * SkinGlossRate + 20.0f;
                if (!(dewyGloss > 20.0f)) {
                    dewyGloss = 0.0f;
                }
                APLMakeupItemType skinGlossType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(skinGlossType, (int)dewyGloss, dewyGloss));
                itemTypes.add(skinGlossType);
                APLMakeupItemType skinSoftenType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                // Value 0 removes the foundation's earlier share from softening and deblemish
                // without adding a new one.
                items.add(this.getCombineIntensityItemWithFoundationItem(skinSoftenType, 0));
                itemTypes.add(skinSoftenType);
                APLMakeupItemType deBlemishType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                items.add(this.getCombineIntensityItemWithFoundationItem(deBlemishType, 0));
                itemTypes.add(deBlemishType);
                APLMakeupItemType antiShineType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(antiShineType, 0, 0.0f));
                itemTypes.add(antiShineType);
                break;
            }
            case APLFoundationTypeCushion: {
                // Example: intensity 50 gives 50*0.6/3+20 = 30, and intensity 0 gives 20, which is
                // zeroed as for Dewy.
                float cushionGloss = intensity * SkinGlossRate / 3.0f + 20.0f;
                if (!(cushionGloss > 20.0f)) {
                    cushionGloss = 0.0f;
                }
                APLMakeupItemType skinGlossType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(skinGlossType, (int)cushionGloss, cushionGloss));
                itemTypes.add(skinGlossType);
                APLMakeupItemType skinSoftenType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                // Cushion keeps softening tied to the intensity but strips the deblemish share.
                items.add(this.getCombineIntensityItemWithFoundationItem(skinSoftenType, intensity));
                itemTypes.add(skinSoftenType);
                APLMakeupItemType deBlemishType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                items.add(this.getCombineIntensityItemWithFoundationItem(deBlemishType, 0));
                itemTypes.add(deBlemishType);
                APLMakeupItemType antiShineType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(antiShineType, 0, 0.0f));
                itemTypes.add(antiShineType);
                break;
            }
            case APLFoundationTypeMatte: {
                // Example: intensity 50 gives 50*0.4+30 = 50. The offset here is 30 while the
                // check is against 20, so intensity 0 yields 30 and keeps it.
                float matteAntiShine = intensity * AntishineRate + 30.0f;
                if (!(matteAntiShine > 20.0f)) {
                    matteAntiShine = 0.0f;
                }
                APLMakeupItemType antiShineType = APLMakeupItemType.APLMakeupItemType_AntiShine;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(antiShineType, (int)matteAntiShine, matteAntiShine));
                itemTypes.add(antiShineType);
                APLMakeupItemType skinGlossType = APLMakeupItemType.APLMakeupItemType_SkinGloss;
                items.add(this.getMakeupParamFactory().createMakeupIntensityItem(skinGlossType, 0, 0.0f));
                itemTypes.add(skinGlossType);
                APLMakeupItemType skinSoftenType = APLMakeupItemType.APLMakeupItemType_SkinSoften;
                items.add(this.getCombineIntensityItemWithFoundationItem(skinSoftenType, 0));
                itemTypes.add(skinSoftenType);
                APLMakeupItemType deBlemishType = APLMakeupItemType.APLMakeupItemType_DeBlemish;
                items.add(this.getCombineIntensityItemWithFoundationItem(deBlemishType, 0));
                itemTypes.add(deBlemishType);
                break;
            }
            // Any other type adds no skin items, so only the color item is submitted.
            default: {
                break;
            }
        }
        // The color item is appended last. The combinations above read the foundation item still
        // stored, not this new one, so it is the old share that gets removed.
        items.add(aplMakeupColorItem);
        itemTypes.add(aplMakeupColorItem.itemType());
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation aplMakeupItemEditSessionDataOperation = this.dataOperation();
        if (aplMakeupItemEditSessionDataOperation != null) {
            // isDecideEqualItem is passed straight through to setMakeupItems, and the result is
            // false when no data operation is attached.
            return aplMakeupItemEditSessionDataOperation.setMakeupItems(items, itemTypes, this.isDecideEqualItem());
        }
        return false;
    }

    @Override
    public boolean clearColor() {
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        // Only a normal color can be cleared. The cleared clone is submitted with intensity 0
        // under the current type, which recomputes the skin items for intensity 0 and removes the
        // old foundation share from softening and deblemish.
        if (aplMakeupColorItem != null && aplMakeupColorItem.isNormalColor()) {
            return this.submitFoundationItem(aplMakeupColorItem.cloneWithClearColor(), 0, this.getFoundationType());
        }
        return false;
    }

    @Override
    public int getColorValue() {
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        // Reads 0 when there is no foundation item.
        return aplMakeupColorItem != null ? aplMakeupColorItem.getColorValue() : 0;
    }

    @Override
    public APLItemsEditSessionInterface.APLFoundationType getFoundationType() {
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        // Null when no record is attached.
        return aplFoundationOperationRecord != null ? aplFoundationOperationRecord.getSelectFoundationType() : null;
    }

    @Override
    public int getIntensity() {
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        return aplMakeupColorItem != null ? aplMakeupColorItem.getIntensity() : 0;
    }

    @Override
    public int getModalIntensity() {
        // For Dewy, Cushion and Matte the modal intensity lives only in the record and reads 0
        // when unset; for Normal, or without a record, it equals the foundation item's intensity.
        APLItemsEditSessionInterface.APLFoundationType foundationType = this.getFoundationType();
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        if (foundationType != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal && aplFoundationOperationRecord != null) {
            Integer modalIntensity = aplFoundationOperationRecord.getModalIntensity();
            return modalIntensity != null ? modalIntensity.intValue() : 0;
        }
        return this.getIntensity();
    }

    @Override
    public boolean isNormalColor() {
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        // Unlike the checks inside this class, which call isNormalColor on the item alone, this
        // also requires the item to be enabled.
        return aplMakeupColorItem != null && aplMakeupColorItem.isEnabled() && aplMakeupColorItem.isNormalColor();
    }

    @Override
    public void loadSessionData() {
        // Rebuilds the record from the stored items by reversing the formulas in
        // submitFoundationItem. Nothing changes when there is no record or the foundation is not
        // an enabled normal color.
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        if (aplFoundationOperationRecord == null) {
            return;
        }
        if (this.isNormalColor()) {
            int intensity = this.getIntensity();
            APLMakeupIntensityItem skinGlossItem = this.getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinGloss);
            APLMakeupIntensityItem skinSoftenItem = this.getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinSoften);
            APLMakeupIntensityItem antiShineItem = this.getMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_AntiShine);
            // Derive the foundation type and modal intensity from the active skin items.
            if (antiShineItem != null && antiShineItem.isValidParam()) {
                // Anti-shine is checked first, so an active anti-shine item selects Matte whatever
                // the gloss is. Example: anti-shine 50 gives (50-30)/0.4 = 50, and any value below
                // 30 clamps to 0.
                aplFoundationOperationRecord.setModalIntensity((int)Math.max((antiShineItem.getFloatIntensity() - 30.0f) / AntishineRate, 0.0f));
                aplFoundationOperationRecord.setSelectFoundationType(APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeMatte);
            } else if (skinGlossItem != null && skinGlossItem.isValidParam()) {
                APLItemsEditSessionInterface.APLFoundationType foundationType;
                // Gloss with softening means Cushion and gloss alone means Dewy. If neither
                // anti-shine nor gloss is valid, the stored type is left as it was.
                if (skinSoftenItem != null && skinSoftenItem.isValidParam()) {
                    foundationType = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeCushion;
                } else {
                    foundationType = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy;
                }
                if (foundationType == APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeDewy) {
                    // Example: gloss 50 gives (50-20)/0.6 = 50. Cushion's modal intensity is not
                    // recovered, so the record keeps its earlier value.
                    aplFoundationOperationRecord.setModalIntensity((int)Math.max((skinGlossItem.getFloatIntensity() - 20.0f) / SkinGlossRate, 0.0f));
                }
                aplFoundationOperationRecord.setSelectFoundationType(foundationType);
            }
            // The intensity number is set to the foundation item's intensity whenever the color is
            // normal.
            aplFoundationOperationRecord.setIntensityNumber(intensity);
        }
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLItemsEditSessionInterface.APLFoundationType foundationType = this.getFoundationType();
        // Passing the current type means setColorValue sees no type change, so the record is not
        // reset.
        return this.setColorValue(colorValue, foundationType);
    }

    @Override
    public boolean setFoundationType(APLItemsEditSessionInterface.APLFoundationType foundationType) {
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        // With an active normal color, the current color is resubmitted under the new type, which
        // also resets the record's intensity when the type differs. Otherwise nothing is submitted
        // and true is returned.
        boolean result = this.isNormalColor();
        if (result) {
            int colorValue = this.getColorValue();
            result = this.setColorValue(colorValue, foundationType);
        } else {
            result = true;
        }
        // Written in both branches, so the type is stored even when the resubmission fails.
        aplFoundationOperationRecord.setSelectFoundationType(foundationType);
        return result;
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLItemsEditSessionInterface.APLFoundationType foundationType = this.getFoundationType();
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        int modalIntensity;
        // For non-Normal types the value is only the intensity number, stored first, and the modal
        // intensity comes unchanged from the record; for Normal both are the same value. Example:
        // Dewy with a stored modal of 40 and intensity 60 submits skin items for 40 and a
        // foundation at 60.
        if (foundationType != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal && aplFoundationOperationRecord != null) {
            aplFoundationOperationRecord.setIntensityNumber(intensity);
            modalIntensity = this.getModalIntensity();
        } else {
            modalIntensity = intensity;
        }
        return this.setModalIntensity(modalIntensity, intensity);
    }

    @Override
    public boolean setModalIntensity(int modalIntensity) {
        APLItemsEditSessionInterface.APLFoundationType foundationType = this.getFoundationType();
        // Keeps the foundation item as stored and recomputes only the skin items from the new
        // modal value.
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        if (aplMakeupColorItem == null) {
            return false;
        }
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        if (foundationType != APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal) {
            // For non-Normal types the value reaches the record before the submit, so it is kept
            // even if the submit fails.
            aplFoundationOperationRecord.setModalIntensity(modalIntensity);
        }
        return this.submitFoundationItem(aplMakeupColorItem, modalIntensity, foundationType);
    }

    @Override
    public boolean setColorValue(int colorValue, APLItemsEditSessionInterface.APLFoundationType foundationType) {
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        boolean typeChanged = false;
        // A different type resets the record's intensity and stores the new type before the
        // intensity is read below.
        if (this.getFoundationType() != foundationType) {
            typeChanged = true;
        }
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        if (typeChanged) {
            aplFoundationOperationRecord.resetIntensity();
            aplFoundationOperationRecord.setSelectFoundationType(foundationType);
        }
        APLItemsEditSessionInterface.APLFoundationType normalType = APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal;
        int intensity;
        if (foundationType == normalType) {
            // Normal starts at 75 on a type change or when no normal color is present, and
            // otherwise keeps the current foundation intensity. Other types take the record's
            // intensity number, which was just reset if the type changed.
            intensity = typeChanged || (aplMakeupColorItem == null || !aplMakeupColorItem.isNormalColor()) ? 75 : aplMakeupColorItem.getIntensity();
        } else {
            intensity = aplFoundationOperationRecord.getIntensityNumber();
        }
        if (intensity == 0) {
            // A nonzero intensity is not written to the record by this method.
            aplFoundationOperationRecord.setIntensityNumber(intensity);
        }
        APLMakeupParamFactory aplMakeupParamFactory = this.getMakeupParamFactory();
        // Builds a new enabled color item from the session's item type and extra tag with the
        // chosen color and intensity.
        APLMakeupColorItem newColorItem = aplMakeupParamFactory.createMakeupColorItem(this.getItemType(), true, this.getExtraTag(), colorValue, intensity);
        int modalIntensity;
        if (foundationType != normalType) {
            // A record that holds no modal intensity reads as 0.
            Integer storedModalIntensity = aplFoundationOperationRecord.getModalIntensity();
            modalIntensity = storedModalIntensity != null ? storedModalIntensity.intValue() : 0;
        } else {
            // For Normal the skin items follow the foundation intensity itself.
            modalIntensity = intensity;
        }
        return this.submitFoundationItem(newColorItem, modalIntensity, foundationType);
    }

    @Override
    public boolean setModalIntensity(int modalIntensity, int intensity) {
        APLItemsEditSessionInterface.APLFoundationType foundationType = this.getFoundationType();
        APLMakeupColorItem aplMakeupColorItem = this.getMakeupItem();
        APLFoundationOperationRecord aplFoundationOperationRecord = this.getOperationRecord();
        // Requires a normal color. The foundation is rebuilt with its current color and the new
        // intensity, and the record's intensity number and modal intensity change only after a
        // successful submit.
        if (aplMakeupColorItem != null && aplMakeupColorItem.isNormalColor()) {
            APLMakeupParamFactory aplMakeupParamFactory = this.getMakeupParamFactory();
            APLMakeupColorItem aplMakeupColorItem2 = aplMakeupParamFactory.createMakeupColorItem(aplMakeupColorItem.getItemType(), true, this.getExtraTag(), aplMakeupColorItem.getColorValue(), intensity);
            boolean submitted = this.submitFoundationItem(aplMakeupColorItem2, modalIntensity, foundationType);
            if (submitted) {
                aplFoundationOperationRecord.setIntensityNumber(intensity);
                aplFoundationOperationRecord.setModalIntensity(modalIntensity);
            }
            return submitted;
        }
        return false;
    }
}
