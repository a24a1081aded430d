/*
 * Wraps a native hair segmentation and recoloring engine. createWith keeps the source image and
 * must succeed before anything else is called. Face rectangles and outlines go to native code
 * through detectHairMaskWithHairData or setFaceInfo. The resulting gray mask becomes the current
 * mask, which adjustHairMaskWithPoints edits with brush or eraser strokes and
 * processWithInputImageModel uses to recolor an image. The source image, current mask and current
 * face info are shared state. cleanMemory clears them and destroys the native engine.
 */
package arcsoft.pssg.aplmakeupprocess;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.dataprovider.UserData;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustPenType;

public class APLRealHairEngine extends APLBaseEngine {

    /**
     * All gray images made here default to this image's size. processWithInputImageModel compares
     * input sizes against it.
     */
    protected RawImage m_sourceImageModel;
    /**
     * This is the mask that recoloring uses. detection, point adjustment and setMaskImageModel
     * replace it.
     */
    protected RawImage m_curMaskImageModel;

    /**
     * Lets setFaceInfo skip the native call when equal face info was already applied.
     */
    private APLRealHairFaceInfo m_curFaceInfo;

    /**
     * Java code here only reads and zeroes this value. cleanMemory calls rhEngineDestroy only
     * while it is nonzero.
     */
    private long m_rhEngineNativePtr;

    protected APLRealHairEngine() {
    }

    public static APLRealHairEngine createWith(RawImage inputImageModel) {
        if (inputImageModel == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }

        APLRealHairEngine eng = new APLRealHairEngine();
        eng.m_sourceImageModel = inputImageModel;
        //init
        if (!eng.rhEngineCreate(APLMakeupConfig.sharedInstance().realhairCachePath)) {
            eng.m_sourceImageModel = null;
            return null;
        }

        // The reference count starts at 1 for the caller that receives the engine.
        eng.m_refCount = 1;
        return eng;
    }

    public RawImage adjustHairMaskWithPoints(int[] pointList, APLAdjustPenType penType, float expand) {
        // Maps the pen to the native code: brush is 2 and eraser is 1. Any other pen stays 0 and
        // is rejected below.
        int realhair_penType = 0;
        switch (penType) {
            case APLAdjustPenType_Brush:
                realhair_penType = 2;
                break;
            case APLAdjustPenType_Eraser:
                realhair_penType = 1;
                break;
            default:
                break;
        }
        // At least 4 ints are required, and a null pointList throws here.
        if (realhair_penType == 0 || pointList.length < 4) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        // Strokes are drawn on a clone of the current mask, so a failed stroke leaves the current
        // mask untouched. If there is no current mask, a blank gray image of source size is used.
        RawImage editImage = createGrayImage(m_curMaskImageModel, true);
        if (editImage != null) {
            if (!buildMaskByPoints(pointList, realhair_penType, expand, editImage)) {
                editImage.destroyData();
                editImage = null;
            } else
                m_curMaskImageModel = editImage;
        }

        return editImage;
    }

    /**
     * @param isFirstPicRecognize 是否为第一次识别（人脸moved或者照片变化后第一次识别头发）
     * @return the hair mask image, or null on failure
     */
    public RawImage detectHairMaskWithHairData(UserData hairDataModel, APLRealHairFaceInfo faceInfo, boolean isFirstPicRecognize) {
        if (hairDataModel == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        RawImage maskImage = null;
        // A fresh gray image of source size that detectMask writes the mask into.
        RawImage detectImg = createGrayImage(m_sourceImageModel, false);
        if (detectImg != null) {
            //set face info
            int faceNum = faceInfo.faceModels().size();
            // Five ints per face: left, top, right, bottom, roll. With two faces this is 10 ints,
            // and the second face starts at index 5. The outline list is read with the same index,
            // so it needs at least as many entries as faceModels.
            int[] faceRects = new int[5 * (faceNum)];
            Object[] faceOutLines = new Object[(faceNum)];

            APLFaceModel faceModel;
            for (int i = 0, rectIndex = 0; i < faceNum; i++, rectIndex += 5) {
                faceModel = faceInfo.faceModels().get(i);
                //setup param
                faceRects[rectIndex] = faceModel.getFaceRect().left;
                faceRects[rectIndex + 1] = faceModel.getFaceRect().top;
                faceRects[rectIndex + 2] = faceModel.getFaceRect().right;
                faceRects[rectIndex + 3] = faceModel.getFaceRect().bottom;
                faceRects[rectIndex + 4] = faceModel.getRollDegree();

                faceOutLines[i] = faceInfo.faceOutlines().get(i).getAllIntKeyPoints();
            }

            long nMillisecond = System.currentTimeMillis();
            boolean ret = detectMask(hairDataModel, faceRects, faceOutLines, faceInfo.curFaceIndex(), isFirstPicRecognize,
                    detectImg);
            maskImage = detectImg;
            //failed -- fall back to empty mask
            if (!ret) {
                detectImg.cleanGrayData();
                if (!setMask(detectImg)) {
                    detectImg.destroyData();
                    maskImage = null;
                }
            }
            // Elapsed time is logged only when assert output is enabled. The start time is taken
            // either way.
            if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
                nMillisecond = System.currentTimeMillis() - nMillisecond;
                DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("Photo RealHair detectMask time %d ms", nMillisecond));
            }


        }

        // Face info and mask become current only when a mask was produced. A failed call keeps the
        // previous state.
        if (maskImage != null) {
            m_curFaceInfo = faceInfo;
            m_curMaskImageModel = maskImage;
        }

        return maskImage;
    }

    public boolean processWithInputImageModel(RawImage inputImage, APLRealHairParameter hairRecolorParam, RawImage outputResultRawImage, boolean hasEdge) {

        if (inputImage == null
                || hairRecolorParam == null
                || outputResultRawImage == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        float shade = hairRecolorParam.convert2UIShade();
        float lightStrength = hairRecolorParam.convert2AlgLightStrength();

        // This compares against the source image, so it needs a live engine that cleanMemory has
        // not cleared.
        boolean needResizeMask = (inputImage.imageWidth() != m_sourceImageModel.imageWidth()
                || inputImage.imageHeight() != m_sourceImageModel.imageHeight());
        RawImage mask;
        boolean needReleaseMask = false;
        // When sizes differ, a new gray image sized to the input is passed along with
        // needResizeMask. It is destroyed after process. Otherwise the current mask is passed as
        // is and kept.
        if (needResizeMask) {
            mask = createGrayImage(inputImage, false);
            needReleaseMask = true;
        } else
            mask = m_curMaskImageModel;

        int hairRecolorType = 0;
        // Highlights map to 4, bright rainbow to 2 and rainbow to 1. Every other color type maps
        // to 0.
        switch (hairRecolorParam.hairColorType) {
            case APLHairColorType_HighLights:
                hairRecolorType = 4;
                break;
            case APLHairColorType_Rainbow_Bright:
                hairRecolorType = 2;
                break;
            case APLHairColorType_Rainbow:
                hairRecolorType = 1;
                break;
            default:
                hairRecolorType = 0;
                break;
        }

        long nMillisecond = System.currentTimeMillis();
        boolean ret = process(inputImage, needResizeMask, mask, hairRecolorType, hairRecolorParam.colorImage,
                hairRecolorParam.colorAlphaImage, shade, lightStrength, outputResultRawImage, hasEdge);

        if (APLMakeupConfig.sharedInstance().isOutputAssertMsg()) {
            nMillisecond = System.currentTimeMillis() - nMillisecond;
            DebugAssert.debug_outputMessage(DataStyleParser.ENStrFormat("Photo RealHair ReColor time %d ms", nMillisecond));
        }
        if (needReleaseMask && mask != null)
            mask.destroyData();

        return ret;
    }

    public boolean setFaceInfo(APLRealHairFaceInfo faceInfo) {
        if (faceInfo == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }

        // Returns true with no native call when equal info is already current.
        if (faceInfo.equals(m_curFaceInfo))
            return true;

        int faceNum = faceInfo.faceModels().size();
        //set face info
        int[] faceRects = new int[5 * (faceNum)];
        Object[] faceOutLines = new Object[faceNum];

        APLFaceModel faceModel;
        for (int i = 0, rectIndex = 0; i < faceNum; i++, rectIndex += 5) {
            faceModel = faceInfo.faceModels().get(i);
            //setup param
            faceRects[rectIndex] = faceModel.getFaceRect().left;
            faceRects[rectIndex + 1] = faceModel.getFaceRect().top;
            faceRects[rectIndex + 2] = faceModel.getFaceRect().right;
            faceRects[rectIndex + 3] = faceModel.getFaceRect().bottom;
            faceRects[rectIndex + 4] = faceModel.getRollDegree();

            faceOutLines[i] = faceInfo.faceOutlines().get(i).getAllIntKeyPoints();
        }


        // Uses the same five-int rectangle packing as detectHairMaskWithHairData. The info is
        // stored only if the native side accepts it.
        boolean ret = setRoiInfo(faceRects, faceOutLines, faceInfo.curFaceIndex());
        if (ret)
            m_curFaceInfo = faceInfo;
        return ret;
    }

    public boolean setMaskImageModel(RawImage maskImageModel) {
        if (maskImageModel == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        // Passing the current mask again succeeds without calling native code.
        if (m_curMaskImageModel == maskImageModel)
            return true;

        if (setMask(maskImageModel)) {
            m_curMaskImageModel = maskImageModel;
            return true;
        }

        return false;
    }

    @Override
    protected void cleanMemory() {
        if (m_rhEngineNativePtr != 0) {
            rhEngineDestroy();
            m_rhEngineNativePtr = 0;
        }
        // These references are only dropped, not destroyed. Callers that own these images release
        // them.
        m_sourceImageModel = null;
        m_curFaceInfo = null;
        m_curMaskImageModel = null;
    }

    protected RawImage createGrayImage(RawImage sourceImg, boolean isClone) {
        RawImage destImg = null;
        boolean cleaned = false;
        do {
            // Cloning needs a non-null source. Otherwise a blank gray image is made at the given
            // source's size, or at the engine source's size when the source is null.
            if (isClone && sourceImg != null) {
                destImg = sourceImg.cloneRawImg();
            } else {
                if (sourceImg == null)
                    sourceImg = m_sourceImageModel;
                destImg = RawImage.createBy(sourceImg.imageWidth(), sourceImg.imageHeight(), RawImage.FORMAT_GRAY);
            }
            // on failure run the GC once and retry
            if (destImg == null && !cleaned) {
                DebugAssert.forceExecGC();
                cleaned = true;
            } else
                break;

        } while (true);
        return destImg;
    }

    /**
     * Called by createWith with the configured cache path. A false result aborts engine creation.
     */
    protected native boolean rhEngineCreate(String cachePath);

    /**
     * set all faces roi & outLine info, roiFaceIndex is index of make up face
     */
    private native boolean setRoiInfo(int[] roiData, Object[] outLineData, int roiFaceIndex);

    // native interface - Mask Generated & get
    private native boolean detectMask(UserData hairData, int[] faceRects, Object[] faceOutLines, int makeupIndex, boolean isFirstPicRecognition, RawImage maskImage);

    protected native boolean setMask(RawImage inputOutputImage);

    protected native boolean buildMaskByPoints(int[] pointList, int realhair_penType, float expand, RawImage destImg);

    /**
     * outputRetainBorder receives the hasEdge flag from processWithInputImageModel.
     */
    private native boolean process(RawImage rawImage, boolean needResizeMask, RawImage libMaskImage, int hairReColorType,
                                   RawImage libColorImage, RawImage libAlphaImage, float shade, float lightStrength,
                                   RawImage outputImage, boolean outputRetainBorder);

    private native void rhEngineDestroy();
}
