/*
 * Edits the face-shape makeup item, which pairs a model identity and a template identity with one
 * intensity. Each setter reads the current item through dataOperation(), builds a replacement that
 * keeps the fields it is not changing, and hands it to setMakeupItem. A setter returns false when
 * no replacement is built or no data operation exists. Getters fall back to 0, null or false when
 * no item is stored.
 */
package arcsoft.pssg.aplmakeupprocess.info.itemEditSession;

import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupFaceShapeItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupIntensityItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateIntensityItem;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

public class APL3DFPEditSessionImpl extends APLMakeupItemEditSessionImpl
        implements APLItemsEditSessionInterface.APL3DFacePaintEditSession {

    /*
     property setter and getter
     */

    private APLMakeupFaceShapeItem getMakeupItem()
    {

         // Without a data operation this returns null. The item stored for itemType() is cast to
         // APLMakeupFaceShapeItem with no type check, so an item of another class there would
         // throw ClassCastException.
         APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();
        APLMakeupFaceShapeItem ret = null;

        if (dataOperation != null) {
            ret = (APLMakeupFaceShapeItem) dataOperation.getMakeupItemByItemType(itemType());
        }
        return ret;
    }


    private APL3DFPEditSessionImpl() {}

    /**
     * The session type is fixed to 3D face paint while the caller supplies the item type;
     * createWith passes the face-shape type.
     */
    public static APL3DFPEditSessionImpl createSessionWith(APLMakeupItemType makeupItemTyp)
    {

        APL3DFPEditSessionImpl ret = new APL3DFPEditSessionImpl();

        ret.baseInitWith(
                makeupItemTyp,
                APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_3DFacePaint);

        return ret;
    }


    public static APL3DFPEditSessionImpl createWith()
    {

        return APL3DFPEditSessionImpl.createSessionWith(APLMakeupItemType.APLMakeupItemType_FaceShape);
    }


    /*
       实现接口：
       APLItemsEditSessionInterface.APLMakeupItemEditSession        【基类】

       APLItemsEditSessionInterface.APL3DFacePaintEditSession
       */



    @Override
    public boolean clearModelTemplate()
    {

        boolean bRet = false;

        APLMakeupFaceShapeItem oldItem = getMakeupItem();
        APLMakeupFaceShapeItem newItem = null;

        // Clearing needs an item that has a normal template or a non-empty model identity;
        // otherwise nothing is written and false is returned. isNormalModel looks the item up
        // again rather than reusing oldItem.
        if (oldItem != null && // 有模板或者模型肯定可以改模型
                (oldItem.isNormalTemplate() || isNormalModel())) {

            newItem = oldItem.cloneWithEmptyModelTemplate();
        }

        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }



    @Override
    public boolean clearTemplate()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        APLMakeupFaceShapeItem oldItem = getMakeupItem();
        APLMakeupFaceShapeItem newItem = null;

        // Without a normal template there is nothing to clear, and false is returned.
        if (oldItem != null && oldItem.isNormalTemplate()) {

            newItem = oldItem.cloneWithEmptyTemplate();
        }

        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }



    @Override
    public int getIntensity()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        int intensity = 0;

        APLMakeupIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            intensity = makeupItem.getIntensity();
        }

        return intensity;
    }


    @Override
    public String getModelIdentity()
    {

        String modelIdentity = null;

        APLMakeupFaceShapeItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            modelIdentity = makeupItem.modelIdentity();
        }

        return modelIdentity;
    }


    @Override
    public String getTemplateIdentity()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        String templateIdentity = null;

        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            templateIdentity = makeupItem.getTemplateIdentity();
        }

        return templateIdentity;
    }


    @Override
    public boolean isNormalModel()
    {

        boolean bRet = false;

        APLMakeupFaceShapeItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            String tmpModelIdentity = makeupItem.modelIdentity();

            // A null model identity and an empty one both count as no model.
            if (tmpModelIdentity != null && tmpModelIdentity.length() > 0) {
                bRet = true;
            }
        }

        return bRet;
    }


    @Override
    public boolean isNormalTemplate()
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bNormalTemplate = false;

        APLMakeupTemplateIntensityItem makeupItem = getMakeupItem();

        if (makeupItem != null) {

            bNormalTemplate = makeupItem.isNormalTemplate();
        }

        return bNormalTemplate;
    }


    @Override
    public boolean setIntensity(int intensity)
    {

        boolean bRet = false;

        // Intensity applies only once a normal template is set; otherwise the item is left
        // untouched and false is returned.
        if (isNormalTemplate()) {

            String extraTag = getExtraTag();

            APLMakeupFaceShapeItem oldItem = getMakeupItem();

            String curModelIdentity = null;
            String curTemplateIdentity = null;
            // The empty-template default survives only when the item lookup below returns null.
            // Otherwise the stored model and template identities are carried into the new item
            // along with the given intensity.
            curTemplateIdentity = APLMakeupParamFactory.getEmptyTemplateIdentityByItemType(getItemType()); // 默认空模板

            if (oldItem != null) {

                curModelIdentity = oldItem.modelIdentity();
                curTemplateIdentity = oldItem.getTemplateIdentity();
            }

            APLMakeupFaceShapeItem newItem = APLMakeupFaceShapeItem.createItemWith(
                    itemType(), curModelIdentity, Boolean.TRUE, extraTag,
                    curTemplateIdentity, intensity);

            if (newItem != null) {

                APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

                if (dataOperation != null) {

                    bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
                }
            }
        }

        return bRet;
    }


    @Override
    public boolean setModelIdentity(String modelIdentity)
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;

        String extraTag = getExtraTag();
        APLMakeupFaceShapeItem oldItem = getMakeupItem();

        // With no stored item, the template stays null and intensity starts at
        // getDefaultIntensity(). Otherwise both are copied from the stored item, so only the model
        // identity changes.
        String curTemplateIdentity = null;
        int intensity = getDefaultIntensity();

        if (oldItem != null) {

            curTemplateIdentity = oldItem.getTemplateIdentity();
            intensity = oldItem.getIntensity();
        }

        APLMakeupFaceShapeItem newItem = APLMakeupFaceShapeItem.createWith(
                modelIdentity, Boolean.TRUE, extraTag, curTemplateIdentity, intensity);

        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                bRet = dataOperation.setMakeupItem(newItem, itemType(), isDecideEqualItem());
            }
        }

        return bRet;
    }


    @Override
    public boolean setTemplateIdentity(String templateIdentity)
    {
        // Delegates with no completion, and that overload uses the default intensity without
        // forcing it.
        return setTemplateIdentity(null, templateIdentity);
    }



    /**
     * Replaces the template identity and keeps the stored model identity. When forceIntensity is
     * false, a stored item's intensity wins: with a stored 60 and an intensity argument of 80, the
     * new item gets 60, and with forceIntensity true it gets 80. With no stored item, the passed
     * intensity is used either way.
     */
    public boolean setTemplateIdentity(
            APLConsumer<Boolean> complete, String templateIdentity, int intensity, boolean forceIntensity)
    {

        DebugAssert.debug_MainThreadCall_Assert();

        boolean bRet = false;
        APLMakeupFaceShapeItem newItem = null;

        String extraTag = getExtraTag();
        APLMakeupFaceShapeItem oldItem = getMakeupItem();

        String curModelIdentity = null;
        int tmpIntensity = intensity;

        if (oldItem != null) {

            curModelIdentity = oldItem.modelIdentity();

            if (!forceIntensity) {

                tmpIntensity = oldItem.getIntensity();
            }
        }


        newItem = APLMakeupFaceShapeItem.createItemWith(
                itemType(), curModelIdentity, Boolean.TRUE, extraTag, templateIdentity, tmpIntensity);


        if (newItem != null) {

            APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation dataOperation = dataOperation();

            if (dataOperation != null) {

                // The completion is passed on to setMakeupItem; if dataOperation() returns null,
                // the completion is never called.
                bRet = dataOperation.setMakeupItem(newItem, itemType(), complete, isDecideEqualItem());
            }
        }
        else {

            // When no item could be built, the completion is told FALSE at once, before false is
            // returned.
            if (complete != null) {

                complete.accept(Boolean.FALSE);
            }
        }

        return bRet;
    }


    @Override
    public boolean setTemplateIdentity(APLConsumer<Boolean> complete, String templateIdentity)
    {

        // Because forceIntensity is false, an existing item keeps its intensity; the default
        // applies only when nothing is stored yet.
        return setTemplateIdentity(complete, templateIdentity, getDefaultIntensity(), false);
    }

}
