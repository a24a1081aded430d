/*
 * Edits a color makeup item that carries one color value and two intensities, a main one and a
 * thick one. Each setter reads the stored item, derives a new color-parameter item from it, wraps
 * that in a replacement item and hands it to setMakeupItem. When the write succeeds and an
 * operation record was fetched, the same parameter item is also saved in that record, so the
 * record follows accepted changes. Getters return 0 or false when nothing is stored.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLColorTwiceIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamTwoIntensityItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordColorTwoIntensity;

public class APLColorTwiceIntensityESImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APLColorTwiceIntensityEditSession
{

    /*
     property setter and getter
     */

    private APLColorTwiceIntensityItem getMakeupItem()
    {

         // Without a data operation this returns null; the stored item is cast to
         // APLColorTwiceIntensityItem with no type check.
         APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        APLColorTwiceIntensityItem ret = null;

        if (dataOperation != null) {
            ret = (APLColorTwiceIntensityItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        return ret;
    }

    private APLMakeupOperationRecordColorTwoIntensity getOperationRecord()
    {


        // The record found for itemType() is cast to the two-intensity color record.
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        APLMakeupOperationRecordColorTwoIntensity ret = null;

        if (dataOperation != null) {
            ret = (APLMakeupOperationRecordColorTwoIntensity)
                    dataOperation.getMakeupOperationRecordSet().getOperationRecordByItemType(itemType());
        }

        return ret;
    }


    private APLColorTwiceIntensityESImpl() {}


    /*
       实现接口：
       APLItemsEditSessionInterface.APLMakeupItemEditSession        【基类】

       APLItemsEditSessionInterface.APLColorTwiceIntensityEditSession
        */



    @Override
    public boolean clearColor()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLColorTwiceIntensityItem newItem = null;

        APLMakeupColorParamTwoIntensityItemImpl emptyItem = null;
        APLMakeupOperationRecordColorTwoIntensity operoationRecord = null;

        // With no stored item, nothing is cleared and false is returned. Otherwise the color is
        // cleared in a copy of the current parameters.
        if (oldItem != null) {

            operoationRecord = getOperationRecord();

            APLMakeupColorParamTwoIntensityItemImpl curParamItem = oldItem.colorParamItem();
            emptyItem = curParamItem.cloneWithClearColor();

            // The extra tag passed here is null, while the setters below pass getExtraTag().
            newItem = oldItem.cloneWithColorParamItem(emptyItem, null);
        }


        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {
                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());

                // The record is updated only after a successful write, so a refused change leaves
                // the record as it was.
                if (bRet && operoationRecord != null) {

                    operoationRecord.setColorParamItem(emptyItem);
                }
            }
        }

        return bRet;
    }


    @Override
    public int getColorValue()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        int colorValue = 0;

        APLColorTwiceIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            colorValue = makeupItem.getColorValue();
        }

        return colorValue;
    }



    @Override
    public int getIntensity()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        int intensity = 0;

        APLColorTwiceIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            intensity = makeupItem.getIntensity();
        }

        return intensity;
    }


    @Override
    public int getThickIntensity()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        int ret = 0;

        APLColorTwiceIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            ret = makeupItem.getThickIntensity();
        }

        return ret;
    }



    @Override
    public boolean isNormalColor()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bNormalColor = false;

        // The item is looked up twice, once for the null check and again to read the flag.
        if (getMakeupItem() != null) {

            bNormalColor = getMakeupItem().isNormalColor();
        }

        return bNormalColor;
    }



    @Override
    public boolean setColorValue(int colorValue)
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLColorTwiceIntensityItem oldItem = getMakeupItem();

        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;

        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;


        if (oldItem != null) {

            // When default intensity is forced, the two intensities take getDefaultIntensity() and
            // getDefaultIntensityAtIndex(1). No operation record is fetched on this path, so the
            // record is not updated.
            if (isAlwaysUseDefautlIntensity()) {

                // 强制使用默认上色强度

                newParamItem = new APLMakeupColorParamTwoIntensityItemImpl();

                newParamItem.initWithColorValue(
                        colorValue,
                        getDefaultIntensity(),
                        getDefaultIntensityAtIndex(1));
            }
            else {

                // 沿用之前的强度 不清记录

                // 历史对比, 记录更新
                operationRecord = getOperationRecord();

                // Only the color changes here and both stored intensities are kept; the record is
                // fetched so it can follow the change.
                APLMakeupColorParamTwoIntensityItemImpl curParamItem = oldItem.colorParamItem();
                newParamItem = curParamItem.cloneWithColorValue(colorValue);
            }


            // An enabled item is cloned with the new parameters. A disabled one is rebuilt as
            // enabled through the param factory, so setting a color also switches the item on.
            // Both paths take the current extra tag.
            if (oldItem.isEnabled()) {

                newItem = oldItem.cloneWithColorParamItem(newParamItem, getExtraTag());
            }
            else {

                newItem = getMakeupParamFactory().createColor2IntensityItem(
                        itemType(), true, getExtraTag(), newParamItem);

            }

        }
        else {

            // With nothing stored, a fresh enabled item is built with default intensities and a
            // null extra tag, and no record is updated.
            newParamItem = new APLMakeupColorParamTwoIntensityItemImpl();

            newParamItem.initWithColorValue(
                    colorValue,
                    getDefaultIntensity(),
                    getDefaultIntensityAtIndex(1));

            newItem = APLColorTwiceIntensityItem.createWith(
                    itemType(), true, null, newParamItem);

        }


        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());

                if (bRet && operationRecord != null) {

                    // setParamItem
                    operationRecord.setColorParamItem(newParamItem);
                }

            }
        }

        return bRet;
    }


    @Override
    public boolean setIntensity(int intensity)
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;

        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;


        // Intensity edits need a stored item with a normal color; otherwise false is returned and
        // nothing changes.
        if (oldItem != null && oldItem.isNormalColor()) {

            // 历史对比, 记录更新
            operationRecord = getOperationRecord();

            APLMakeupColorParamTwoIntensityItemImpl curParamItem = oldItem.colorParamItem();
            newParamItem = curParamItem.cloneWithIntensity(intensity);

            newItem = oldItem.cloneWithColorParamItem(newParamItem, getExtraTag());
        }

        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());

                if (bRet && operationRecord != null) {

                    operationRecord.setColorParamItem(newParamItem);
                }
            }
        }

        return bRet;
    }



    @Override
    public boolean setThickIntensity(int thickIntensity)
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLColorTwiceIntensityItem oldItem = getMakeupItem();
        APLMakeupOperationRecordColorTwoIntensity operationRecord = null;

        APLColorTwiceIntensityItem newItem = null;
        APLMakeupColorParamTwoIntensityItemImpl newParamItem = null;

        // The guard is the same as in setIntensity: without a stored item or a normal color, false
        // is returned. The thick value goes into a copy of the current parameters, and the record
        // follows only after a successful write.
        if (oldItem != null && oldItem.isNormalColor()) {

            operationRecord = getOperationRecord();

            APLMakeupColorParamTwoIntensityItemImpl curParam = oldItem.colorParamItem();
            newParamItem = curParam.cloneWithThickIntensity(thickIntensity);

            newItem = oldItem.cloneWithColorParamItem(newParamItem, getExtraTag());
        }

        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());

                if (bRet && operationRecord != null) {
                    operationRecord.setColorParamItem(newParamItem);
                }
            }
        }

        return bRet;
    }




}
