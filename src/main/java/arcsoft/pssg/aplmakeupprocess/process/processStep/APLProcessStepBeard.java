/*
 * Paints a beard onto each made-up face through the native doBeard call. processResultImageModel
 * loads the face-paint model data, then for each face builds an APLBeardParameter from the cached
 * beard template. It makes sure a real-hair mask image exists, generating one if the mask info has
 * none, and renders from the current input into the output buffer. After a successful face the
 * output becomes the input for the next face and the previous input goes to the recycle cache. The
 * four fields carry this per-call state into the anonymous callback and are cleared before
 * returning.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UDWrapper;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.APLBeardParameter;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLRealHairEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLPaintMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateColorItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLOriginalMaskGenerateStep;

public class APLProcessStepBeard extends APLProcessStep {
    /**
     * Per-call state shared with the callback in processResultImageModel; a second call on this
     * instance while one is running would overwrite it.
     */
    protected boolean success;
    protected boolean resultImageProcessed;
    protected RawImage outputImageModel;
    protected RawImage inputImageModel;

    private APLProcessStepBeard() {
    }

    private static native boolean doBeard(RawImage inputImg, int[] faceRect, int rollDegree, int[] keyPointsInt,
                                          APLBeardParameter beardParam, RawImage outputImg, UserData facePaintModelData);

    /**
     * Returns null for a missing or invalid beard item, which the callback treats as nothing to do
     * for that face, and also when the template cannot be loaded, which raises a debug assertion
     * first.
     */
    private static APLBeardParameter convertBeardParam(APLMakeupTemplateColorItem beardItem) {
        if ((beardItem == null) || !beardItem.isValidParam()) {
            return null;
        }

        APLLRUCacheObject.APLLRUCacheItemFacePaint2Template beardTemplate = APLProcessParamDataCache.sharedInstance()
                .loadImgFacepaintTemplateDataByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Beard,
                        beardItem.getTemplateIdentity(), beardItem.extraTag());

        if (beardTemplate == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        APLBeardParameter beardParam = APLBeardParameter.createWith(beardTemplate.configData(), beardTemplate
                .templateImageModel(), beardTemplate.maskImageModel());
        // Template, config and mask come from the cache entry; intensity and color come from the
        // face's beard item.
        beardParam.m_intensity = beardItem.getIntensity();
        beardParam.mColor = beardItem.getColorValue();

        return beardParam;
    }

    public static APLProcessStepBeard createWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider engineProvider,
                                                 RecycleRawImgMgr processCache) {
        APLProcessStepBeard psTemp = new APLProcessStepBeard();

        psTemp.baseInitWith(processParamInfo, engineProvider, processCache, "Beard");

        return psTemp;
    }

    /**
     * Packs the face rectangle as left, top, right, bottom, together with the roll degree and
     * integer key points, for the native call; returns false without calling it when the face
     * model, outline or parameter is null, but the images themselves are not checked here.
     */
    protected static boolean processWithParams(RawImage inputImg, APLFaceModel faceModel, APLFaceOutline faceOutline,
                                               APLBeardParameter beardParam, RawImage outputImg, UserData facePaintModelData) {
        if (!((faceModel != null) && (beardParam != null) && (faceOutline != null))) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        return doBeard(inputImg, new int[]{faceModel.getFaceRect().left, faceModel.getFaceRect().top, faceModel.getFaceRect().right,
                        faceModel.getFaceRect().bottom}, faceModel.getRollDegree(), faceOutline.getAllIntKeyPoints(), beardParam,
                outputImg, facePaintModelData);
    }

    @Override
    public boolean processResultImageModel(PSResultImageModel resultImageModel, RawImage inputImageModel) {
        success = true;

        // The wrapper may be null, in which case doBeard receives null model data; a non-null
        // wrapper is recycled at the end.
        UDWrapper facePaintModelDataWrapper = APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByType
                (APLMakeupAppProvide.APLResContentType.APLResContentType_FacePaintData);

        UserData facePaintModelData = (facePaintModelDataWrapper != null) ? facePaintModelDataWrapper.getUserData() : null;
        // Starts as the caller's buffer, which may be null; a buffer is then made on the first
        // face that actually gets a beard.
        this.outputImageModel = resultImageModel.imgData;
        this.inputImageModel = inputImageModel;
        resultImageProcessed = false;

        final APLProcessParamInfo processParamInfo = processParamInfo();
        final UserData fpModelData = facePaintModelData;

        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int faceIndex, EnumParamPass param) {
                APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
                APLBeardParameter beardParam = convertBeardParam((APLMakeupTemplateColorItem) faceMakeupInfo.getMakeupItemByItemType
                        (APLMakeupItemType.APLMakeupItemType_Beard));
                if (beardParam != null) {
                    APLPaintMaskInfo realHairMaskInfo = faceMakeupInfo.facePaint2RealHairMaskInfo();
                    // Missing mask info fails the whole step, not just this face.
                    if (realHairMaskInfo == null) {
                        success = false;
                    } else {
                        RawImage hairMaskImage = realHairMaskInfo.getMaskImageModel();
                        if (hairMaskImage == null) {
                            // Generate the real-hair mask when the mask info has none yet
                            APLBaseEngine assistEngine = APLRealHairEngine.createWith(processParamInfo.sourceReferImageModel());
                            APLOriginalMaskGenerateStep realHairMaskGenStp = APLOriginalMaskGenerateStep.createWith(assistEngine,
                                    processParamInfo.createRealHairFaceInfoWithFaceIndex(faceIndex));

                            if (realHairMaskGenStp != null) {
                                hairMaskImage = realHairMaskGenStp.generate(realHairMaskInfo);
                                realHairMaskGenStp.recycle();
                            }

                            if (assistEngine != null) {
                                assistEngine.releaseRef();
                            }
                        }

                        beardParam.m_hairMaskImage = hairMaskImage;

                        if (outputImageModel == null) {
                            outputImageModel = createRawImgBy(APLProcessStepBeard.this.inputImageModel);
                        }

                        long doBeardTime = System.currentTimeMillis();
                        if (!processWithParams(APLProcessStepBeard.this.inputImageModel, faceParamInfo.faceModel(), faceMakeupInfo.faceOutline(), beardParam,
                                outputImageModel, fpModelData)) {
                            success = false;
                        }
                        if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
                            DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("beard time: %d ms",
                                    System.currentTimeMillis() - doBeardTime));
                        }

                        // Hands the consumed input to the cache, but skips it once input and
                        // output are the same buffer. With two faces, caller input A and output B:
                        // face 0 reads A, writes B and pushes A; face 1 reads and writes B, so
                        // nothing is pushed.
                        if (success && APLProcessStepBeard.this.inputImageModel != outputImageModel) {
                            saveRawImage(APLProcessStepBeard.this.inputImageModel);
                        }

                        if (success) {
                            APLProcessStepBeard.this.inputImageModel = outputImageModel;
                            resultImageProcessed = true;
                        }
                    }
                }

                // success is a field, so one failed face keeps it false for the rest of the call;
                // a face without a beard item leaves it untouched.
                if (!success) {
                    param.failed = true;
                }

            }
        });

        // This uses the parameter, not the field, so on failure it is the caller's original image
        // that goes to the cache, unless a processed face has already handed it over.
        if (!success && this.inputImageModel == inputImageModel) {
            saveRawImage(inputImageModel);
        }

        // The output is only published when at least one face was drawn and the caller gave no
        // buffer; if no face had a beard, true is returned and imgData stays as it was.
        if (success) {
            if (resultImageProcessed) {
                if (resultImageModel.imgData == null) {
                    resultImageModel.imgData = outputImageModel;
                }
            }
        }

        // Clears the references so the step keeps no images between calls.
        outputImageModel = null;
        this.inputImageModel = null;

        if (facePaintModelDataWrapper != null) {
            facePaintModelDataWrapper.recycle();
        }

        return success;
    }
}
