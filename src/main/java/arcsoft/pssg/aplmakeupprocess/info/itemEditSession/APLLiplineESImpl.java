/*
 * Edits the lip-line makeup item for one item type. It builds replacement items and stores them
 * through the session's data operation. It also keeps a per-type operation record of the line
 * type, the lip intensity and two thickness values, one for curve lines and one for other types.
 * Getters read the current item, or the record for the line type, and fall back to 0, false or
 * null when nothing is reachable. Setters that rebuild an item from scratch take their intensities
 * from the record. The record matches the item only after loadSessionData or earlier successful
 * setters have written to it.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLLiplineItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordLipline;

/**
 * 唇线编辑
 * */
public class APLLiplineESImpl extends APLMakeupItemEditSessionImpl implements APLItemsEditSessionInterface.APLLipLineEditSession{

    private APLLiplineESImpl() {
    }

    /**
     * Only way to build a session, since the constructor is private. It tags the session with the
     * lip-line session type for the given item type.
     */
    public static APLLiplineESImpl createWith(APLMakeupItemType itemType){
        APLLiplineESImpl session = new APLLiplineESImpl();
        session.baseInitWith(itemType,
                APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_Lipline);
        return session;
    }

    /**
     * Looks up the item for this session's item type and casts it to a lip-line item. Returns null
     * when there is no data operation.
     */
    private APLLiplineItem getMakeupItem(){
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (null != dataOperation)
            return (APLLiplineItem) dataOperation.getMakeupItemByItemType(itemType());
        return null;
    }

    /**
     * Fetches this item type's lip-line record from the record set. Returns null when there is no
     * data operation.
     */
    private APLMakeupOperationRecordLipline getOperationRecord(){
        APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        if (null != dataOperation)
            return (APLMakeupOperationRecordLipline) dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        return null;
    }

    @Override
    public boolean clearColor() {
        APLLiplineItem makeupItem = getMakeupItem();

        APLLiplineItem targetItem = null;
        if (null != makeupItem)
            targetItem = makeupItem.cloneWithColorParamItem(makeupItem.colorParamItem().cloneWithClearColor(),null);

        if (null != targetItem){
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (null != dataOperation)
                return dataOperation.setMakeupItem(targetItem,itemType(),isDecideEqualItem());
        }
        return false;
    }

    @Override
    public int getColorValue() {
        APLLiplineItem makeupItem = getMakeupItem();
        if (null != makeupItem)
            return makeupItem.getColorValue();
        return 0;
    }

    @Override
    public int getIntensity() {
        APLLiplineItem makeupItem = getMakeupItem();
        if (null != makeupItem)
            return makeupItem.getIntensity();
        return 0;
    }

    @Override
    public APLItemsEditSessionInterface.APLLiplineType getLiplineType() {
        // The line type comes from the record, not the item. So it reports a type chosen through
        // setLiplineType even when no valid item was stored.
        APLMakeupOperationRecordLipline operationRecord = getOperationRecord();
        if (null != operationRecord)
            return operationRecord.getLipType();
        return null;
    }

    @Override
    public int getThickIntensity() {
        APLLiplineItem makeupItem = getMakeupItem();
        if (null != makeupItem)
            return makeupItem.getThickIntensity();
        return 0;
    }

    @Override
    public boolean isNormalColor() {
        APLLiplineItem makeupItem = getMakeupItem();
        if (null != makeupItem)
            return makeupItem.isNormalColor();
        return false;
    }

    @Override
    public void loadSessionData() {
        APLLiplineItem makeupItem = getMakeupItem();
        // Copies a valid item's values into the record. With no item or invalid parameters, the
        // record is left unchanged.
        if (null != makeupItem && makeupItem.isValidParam()){
            APLMakeupOperationRecordLipline operationRecord = getOperationRecord();
            if (null != operationRecord){
                APLItemsEditSessionInterface.APLLiplineType lipType = makeupItem.getLiplineType();
                operationRecord.updateLiptype(lipType);
                operationRecord.updateLipIntensity(makeupItem.getIntensity());
                // The item holds a single thickness value. It is filed under thick intensity for
                // curve lines and under transition intensity otherwise, so each type keeps its own
                // remembered value.
                if (lipType == APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve){
                    operationRecord.updateThickIntensity(makeupItem.getThickIntensity());
                }else {
                    operationRecord.updatetransitionIntensity(makeupItem.getThickIntensity());
                }
            }
        }
    }

    @Override
    public boolean setColorValue(int colorValue) {
        APLLiplineItem makeupItem = getMakeupItem();
        APLMakeupOperationRecordLipline operationRecordLipline = getOperationRecord();

        APLLiplineItem targetItem = null;

        // With a valid item, only the color value changes in a cloned color param item, and the
        // session's extra tag is applied.
        if (null != makeupItem && makeupItem.isValidParam())
            targetItem = makeupItem.cloneWithColorParamItem(makeupItem.colorParamItem().cloneWithColorValue(colorValue),getExtraTag());
        else {
            //初始化 用操作记录的强度
            APLMakeupColorParamTwoIntensityItemImpl colorParamItem = new APLMakeupColorParamTwoIntensityItemImpl();
            // With no valid item, a new one is built from the record. For example, a curve type
            // with lip intensity 60, thick 40 and transition 20 calls initWithColorValue(color,
            // 60, 40).
            int intensity = getLiplineType() == APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve ?
                    operationRecordLipline.getThickIntensity() : operationRecordLipline.getTransitionIntensity();
            colorParamItem.initWithColorValue(colorValue,operationRecordLipline.getLipIntensity(),intensity);
            // The new item takes the line type from the record and gets no extra tag.
            targetItem = APLLiplineItem.createWith(itemType(),true,getLiplineType(),null,colorParamItem);
        }

        if (null != targetItem){
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (null != dataOperation)
                return dataOperation.setMakeupItem(targetItem,itemType(),isDecideEqualItem());
        }

        return false;
    }

    @Override
    public boolean setIntensity(int intensity) {
        APLLiplineItem makeupItem = getMakeupItem();
        APLMakeupOperationRecordLipline operationRecordLipline = null;

        APLLiplineItem targetItem = null;
        // Intensity is changed only on items whose isNormalColor() is true. Otherwise the method
        // returns false and the record is not touched.
        if (null != makeupItem && makeupItem.isNormalColor()){
            operationRecordLipline = getOperationRecord();
            targetItem = makeupItem.cloneWithColorParamItem(makeupItem.colorParamItem().cloneWithIntensity(intensity),getExtraTag());
        }

        if (null != targetItem){
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (null != dataOperation){
                boolean setResult = dataOperation.setMakeupItem(targetItem,itemType(),isDecideEqualItem());
                // The record takes the new intensity only after the item was stored successfully,
                // so a rejected store leaves both unchanged.
                if (setResult && null != operationRecordLipline){
                    operationRecordLipline.updateLipIntensity(intensity);
                }
                return setResult;
            }
        }

        return false;
    }

    @Override
    public boolean setLiplineType(APLItemsEditSessionInterface.APLLiplineType lipType) {
        APLMakeupOperationRecordLipline operationRecordLipline = getOperationRecord();
        APLLiplineItem makeupItem = getMakeupItem();
        boolean setResult = false;
        // Rebuilds the item instead of cloning it. It keeps the current color value and extra tag,
        // and takes the lip intensity and the thickness for the new type from the record.
        if (null != makeupItem && makeupItem.isValidParam()){
            APLMakeupColorParamTwoIntensityItemImpl colorParamItem = new APLMakeupColorParamTwoIntensityItemImpl();

            //获得对应lipType的厚度
            int thickIntensity = lipType == APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve?
                    operationRecordLipline.getThickIntensity() : operationRecordLipline.getTransitionIntensity();

            colorParamItem.initWithColorValue(makeupItem.colorParamItem().getColorValue(),operationRecordLipline.getLipIntensity(),thickIntensity);

            APLLiplineItem targetItem = APLLiplineItem.createWith(getItemType(),true,lipType,makeupItem.extraTag(),colorParamItem);
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (null != dataOperation)
                setResult = dataOperation.setMakeupItem(targetItem,itemType(),isDecideEqualItem());
        }
        // The record's line type is updated even when no valid item exists or the store fails.
        // getLiplineType then reports the requested type, and a later setColorValue builds an item
        // of that type.
        if (null != operationRecordLipline)
            operationRecordLipline.updateLiptype(lipType);
        return setResult;
    }

    @Override
    public boolean setThickIntensity(int intensity) {
        APLLiplineItem makeupItem = getMakeupItem();
        APLMakeupOperationRecordLipline operationRecordLipline = null;

        APLLiplineItem targetItem = null;
        // As in setIntensity, only items whose isNormalColor() is true accept a new thickness.
        if (null != makeupItem && makeupItem.isNormalColor()){
            operationRecordLipline = getOperationRecord();

            targetItem = makeupItem.cloneWithColorParamItem(makeupItem.colorParamItem().cloneWithThickIntensity(intensity),getExtraTag());
        }

        if (null != targetItem){
            APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
            if (null != dataOperation){
                boolean setResult = dataOperation.setMakeupItem(targetItem,itemType(),isDecideEqualItem());
                if (setResult && null != operationRecordLipline){
                    // getLiplineType reads the record, so the new thickness is saved in the slot
                    // for the record's current line type. The slot is curve thickness for curve
                    // lines and transition thickness otherwise, matching loadSessionData.
                    if (getLiplineType() == APLItemsEditSessionInterface.APLLiplineType.APLLipLineTypeCurve)
                        operationRecordLipline.updateThickIntensity(intensity);
                    else
                        operationRecordLipline.updatetransitionIntensity(intensity);
                }
                return setResult;
            }
        }

        return false;
    }
}
