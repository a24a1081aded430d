/*
 * Applies the flawless-face set of makeup items to each made-up face through the native doFlf
 * call, using an engine pointer supplied by setFlfEngine. processResultImageModel first checks the
 * mid-result provider: with skin enhancement on and a cached skin-enhance image available, it
 * copies that image into the result and stops. Otherwise it converts each face's flawless items
 * into an APLFlawlessFaceParam and renders face by face. The output of one face becomes the input
 * of the next, and the spent input goes to the recycle cache. A successful result is also stored
 * back into the skin-enhance mid-result, tagged with the dirty checker's current version.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupItemConverter;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStepFlawlessFace extends APLProcessStep {
    private boolean m_skinEnhance;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
    private APLProcessSourceDirtyChecker m_objDirtyChecker;

    private boolean success;
    private boolean resultImageProcessed;
    private RawImage outputImageModel;
    private RawImage inputImageModel;
    private float[] m_outlineBufPts;

    /**
     * Native engine handle passed to doFlf on every face; it holds 0 until setFlfEngine is called.
     */
    private long mFlawlessFaceEnginePtr;

    private APLProcessStepFlawlessFace() {
    }

    private static native boolean doFlf(RawImage inputImg, int[] faceRect, int rollDegree, float[] faceOutline,
                                        APLFlawlessFaceParam param, RawImage outImage, long mFlawlessFaceEnginePtr);

    /**
     * Returns null for a null or empty dictionary, or when every item is skipped, and the callback
     * then leaves that face untouched. With skinSmooth set, deblemish and beard items are left out
     * and paintItems is read; invalid items are always left out. The parameter is created on the
     * first usable item, and each later item is merged into it by APLMakeupItemConverter.
     */
    public static APLFlawlessFaceParam convertFlawlessFaceParam(MakeupItemDictionary flawlessItems, MakeupItemDictionary paintItems,
                                                                boolean skinSmooth) {
        if ((flawlessItems == null) || (flawlessItems.size() == 0)) {
            return null;
        }

        APLFlawlessFaceParam flawlessFaceParam = null;
        for (APLMakeupItem item : flawlessItems.values()) {

            if (skinSmooth && ((item.getItemType() == APLMakeupItemType.APLMakeupItemType_DeBlemish) ||
                    (item.getItemType() == APLMakeupItemType.APLMakeupItemType_Beard))) {
                continue;
            }

            if (!item.isValidParam()) {
                continue;
            }

            if (flawlessFaceParam == null) {
                flawlessFaceParam = new APLFlawlessFaceParam();
            }

            APLMakeupItemConverter.fillMakeupItem(item, flawlessFaceParam);
        }

        // Runs after the merge so it sees the final templates; a null parameter is ignored.
        glitterNeedEyeshdowTemplate(flawlessFaceParam);

        if (skinSmooth) {
            APLMakeupColorItem foundationItem = (APLMakeupColorItem) paintItems.get(APLMakeupItemType.APLMakeupItemType_Foundation);
            if ((foundationItem != null) && foundationItem.isNormalColor()) {
                foundationItem.getIntensity();
            }
        }

        return flawlessFaceParam;
    }

    // Glitter templates need an eyeshadow template; load the empty one when missing
    private static void glitterNeedEyeshdowTemplate(APLFlawlessFaceParam flawlessFaceParam) {
        if (flawlessFaceParam == null) {
            return;
        }

        // Lower and upper lids are checked separately, and a template with zero data size counts
        // as missing, so glitter on the lower lid alone only loads the empty lower eyeshadow
        // template.
        if ((flawlessFaceParam.glitterlower_Template != null) && (flawlessFaceParam.glitterlower_Template.getDataSize() > 0)) {
            if ((flawlessFaceParam.eyeshadowlower_Template == null) || (flawlessFaceParam.eyeshadowlower_Template.getDataSize() == 0)) {
                flawlessFaceParam.eyeshadowlower_Template = APLProcessParamDataCache.sharedInstance().loadResTemplateData(
                        APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower, APLMakeupConfig.sharedInstance()
                                .templateIdentityConfig.getEmptyTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowLower), null);
            }
        }

        if ((flawlessFaceParam.glitter_Template != null) && (flawlessFaceParam.glitter_Template.getDataSize() > 0)) {
            if ((flawlessFaceParam.eyeshadow_Template == null) || (flawlessFaceParam.eyeshadow_Template.getDataSize() == 0)) {
                flawlessFaceParam.eyeshadow_Template = APLProcessParamDataCache.sharedInstance().loadResTemplateData(APLMakeupAppProvide
                        .APLResTemplateType.APLResTemplateType_EyeshadowUpper, APLMakeupConfig.sharedInstance().templateIdentityConfig
                        .getEmptyTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_EyeshadowUpper), null);
            }
        }
    }

    public static APLProcessStepFlawlessFace createWith(APLProcessParamInfo processParamInfo,
                                                        APLMakeupProcessEngineProvider engineProvider,
                                                        boolean skinEnhance, APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                                        APLProcessSourceDirtyChecker dirtyChecker,
                                                        RecycleRawImgMgr recycleCache) {
        APLProcessStepFlawlessFace psTmp = new APLProcessStepFlawlessFace();

        psTmp.baseInitWith(processParamInfo, engineProvider, recycleCache, "FlawlessFace");

        psTmp.m_skinEnhance = skinEnhance;
        psTmp.m_midResultInfoProvider = midResultInfoProvider;
        psTmp.m_objDirtyChecker = dirtyChecker;

        return psTmp;
    }

    private static boolean isDoMakeupGlitter(MakeupItemDictionary paintMakeupItem) {
        return false;
    }

    /**
     * Unlike the beard step, this checks the input and output images but not the parameter, which
     * the callback never passes as null. Key points go to native code as floats.
     */
    private boolean processWithParams(RawImage inputImg, APLFaceModel faceModel, APLFaceOutline faceOutline, APLFlawlessFaceParam flawlessFaceParam,
                                      RawImage outputImg) {
        if (!((inputImg != null) && (outputImg != null) && (faceModel != null) && (faceOutline != null))) {
            return false;
        }

        return doFlf(inputImg, new int[]{faceModel.getFaceRect().left, faceModel.getFaceRect().top, faceModel.getFaceRect().right,
                        faceModel.getFaceRect().bottom}, faceModel.getRollDegree(), faceOutline.getAllKeyPoints(), flawlessFaceParam,
                outputImg, this.mFlawlessFaceEnginePtr);
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel resultImageModel, RawImage inputImageModel) {
        success = true;

        APLMidResultInfo skinEnchanceMidResult = null;
        if (m_midResultInfoProvider != null) {
            skinEnchanceMidResult = m_midResultInfoProvider.getMidResultInfo(APLMidResultInfo.APLMidResultInfoType
                    .APLMidResultInfoType_SkinEnhance);

            // Reuse the cached skin-enhance result when available
            if (m_skinEnhance && (skinEnchanceMidResult != null)) {
                // On this path the caller's input is not pushed to the cache: a null result buffer
                // is created from the cached image, otherwise the cached pixels are copied into
                // the caller's buffer. Success then only means that a result buffer exists.
                RawImage skinEnchanceRawImg = skinEnchanceMidResult.getMidResultImage(null);

                if (skinEnchanceRawImg != null) {
                    if (resultImageModel.imgData == null) {
                        resultImageModel.imgData = createRawImgBy(skinEnchanceRawImg);
                    } else {
                        resultImageModel.imgData.copyDataFrom(skinEnchanceRawImg);
                    }

                    success = (resultImageModel.imgData != null);
                    return success;
                }
            }
        }

        // Holds the caller's buffer or null; when null, a buffer is made from the current input on
        // the first face that has a parameter.
        outputImageModel = resultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo processFaceParamInfo, int faceIndex, EnumParamPass param) {
                APLFaceMakeupInfo faceMakeupInfo = processFaceParamInfo.faceMakeupInfo();
                APLFlawlessFaceParam flawlessFaceParam = convertFlawlessFaceParam(faceMakeupInfo
                        .filterFlawlessItemsWithSkinEnhanceFlag(m_skinEnhance), faceMakeupInfo.dictMakeupItems(), false);
                if (flawlessFaceParam == null) {
                    return;
                }

                if (outputImageModel == null) {
                    outputImageModel = createRawImgBy(APLProcessStepFlawlessFace.this.inputImageModel);
                }

                boolean processed = processWithParams(APLProcessStepFlawlessFace.this.inputImageModel, processFaceParamInfo.faceModel(), faceMakeupInfo
                        .faceOutline(), flawlessFaceParam, outputImageModel);
                // On failure the output buffer is handed to the cache and dropped, so it is
                // neither written into the mid-result nor returned; the walk stops through
                // param.failed.
                if (!processed) {
                    saveRawImage(outputImageModel);
                    outputImageModel = null;

                    success = false;
                    param.failed = true;

                    return;
                }

                // As in the beard step, the previous input goes to the cache only while it differs
                // from the output: face 0 reads the caller's A into B and pushes A, and later
                // faces read and write B.
                if (APLProcessStepFlawlessFace.this.inputImageModel != outputImageModel) {
                    saveRawImage(APLProcessStepFlawlessFace.this.inputImageModel);
                }

                APLProcessStepFlawlessFace.this.inputImageModel = outputImageModel;
                resultImageProcessed = true;
            }
        });

        // If the first processed face fails, both the output and the caller's input end up in the
        // cache here; if a later face fails, A was pushed on face 0 and the shared buffer was
        // pushed on failure.
        if (!success && !resultImageProcessed) {

            saveRawImage(inputImageModel);
        }

        if (success) {
            if (resultImageProcessed) {

                // The result is written back into the skin-enhance mid-result whenever the
                // provider returned one, tagged with the current version, or with 0 when there is
                // no dirty checker.
                if (skinEnchanceMidResult != null) {
                    int curDoVersion = 0;

                    if (m_objDirtyChecker != null) {
                        curDoVersion = m_objDirtyChecker.getCurDoVersion().curVersion();
                    }

                    skinEnchanceMidResult.updateImage(outputImageModel, curDoVersion);
                }

                // When the caller supplied a buffer, the output already is that buffer, so only a
                // freshly made one needs storing.
                if (resultImageModel.imgData == null) {
                    resultImageModel.imgData = outputImageModel;
                }
            }
        }

        // Per-call references are dropped so no image is kept between calls.
        outputImageModel = null;
        this.inputImageModel = null;
        m_outlineBufPts = null;

        return success;
    }

    /**
     * Stores the native engine handle used by every later doFlf call.
     */
    public void setFlfEngine(long enginePtr) {
        mFlawlessFaceEnginePtr = enginePtr;
    }
}
