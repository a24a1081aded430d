/*
 * Draws a hair decoration template onto each face that carries a valid hair decoration item. The
 * per-face flow matches the glasses step: the current raw image is resampled to a bitmap and
 * rendered, and the result is copied into a new raw image that becomes the next face's input.
 * doHairDecorationEffect merges the template and mask images into an RGBA bitmap cropped to the
 * mask rect. It then fits the template's feature points to standard points derived from the face
 * key points and places the bitmap with a render matrix. Instance fields hold the images and
 * status only during one processResultImageModel call.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLHairDecorationParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLFaceDecorationHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.util.ArrayList;

public class APLProcessStepHairDecoration extends APLProcessStep {
    /**
     * Package-private, so instances are obtained through createWith, which runs the base
     * initialisation with the step name.
     */
    APLProcessStepHairDecoration() {
    }

    public static APLProcessStepHairDecoration createWith(APLProcessParamInfo paramInfo, APLMakeupProcessEngineProvider engineProvider, RecycleRawImgMgr recycleRawImgMgr) {
        APLProcessStepHairDecoration step = new APLProcessStepHairDecoration();
        step.baseInitWith(paramInfo, engineProvider, recycleRawImgMgr, "HairDecoration");
        return step;
    }

    /**
     * The result model's imgData is replaced only when every face succeeded and at least one was
     * rendered. Otherwise it is left as it was, and on failure the current input is passed to
     * saveRawImage.
     */
    @Override
    public boolean processResultImageModel(PSResultImageModel PSResultImageModel, RawImage rawImgData) {
        success = true;
        outputImageModel = PSResultImageModel.imgData;
        inputImageModel = rawImgData;
        resultImageProcessed = false;
        processParamInfo();
        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int faceIndex, EnumParamPass paramPass) {
                APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();
                APLMakeupSingleAccessoryItem hairDecorationItem = (APLMakeupSingleAccessoryItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_HairDecoration);
                if (hairDecorationItem != null) {
                    if (hairDecorationItem.isValidParam()) {
                        // Each face resamples the latest raw image, so a later face is drawn over
                        // the earlier faces' decorations.
                        Bitmap inputImgBitmap = inputImageModel.resample2JavaBmp(null);
                        Bitmap resultBitmap = doHairDecorationEffect(inputImgBitmap, hairDecorationItem, faceMakeupInfo, faceParamInfo.faceModel());
                        // The input is recycled here only when the result is a separate bitmap;
                        // otherwise it is the result, read below and recycled after that.
                        boolean isNewBitmap = resultBitmap != inputImgBitmap;
                        if (inputImgBitmap != null && isNewBitmap)
                            inputImgBitmap.recycle();

                        // A null result means a failure inside doHairDecorationEffect. An
                        // unchanged input bitmap is still stored and counts as processed.
                        if (resultBitmap == null) {
                            success = false;
                        } else {
                            outputImageModel = createRawImgBy(inputImageModel);
                            if (outputImageModel != null)
                                outputImageModel.copyBitmap(resultBitmap);
                            resultBitmap.recycle();
                            if (outputImageModel == null) {
                                success = false;
                            } else {
                                // The old input goes to saveRawImage only when it differs from the
                                // new output, so the image still in use is not handed over.
                                if (inputImageModel != outputImageModel)
                                    saveRawImage(inputImageModel);
                                inputImageModel = outputImageModel;
                                if (success)
                                    resultImageProcessed = true;
                            }
                        }
                    }
                }

                if (!success) {
                    paramPass.failed = true;
                }
            }
        });

        if (!success)
            saveRawImage(inputImageModel);

        if (success && resultImageProcessed) {
            PSResultImageModel.imgData = outputImageModel;
        }

        outputImageModel = null;
        inputImageModel = null;
        return success;
    }

    /**
     * Returns the input unchanged when no template data is cached. It returns null when the RGBA
     * image cannot be created, combined or resampled, which the caller records as a failure.
     */
    private Bitmap doHairDecorationEffect(Bitmap imageBitmap, APLMakeupSingleAccessoryItem makeupItem, APLFaceMakeupInfo faceMakeupInfo, APLFaceModel aplFaceModel) {
        APLLRUCacheObject.APLLRUCacheItemTextureStick2Template templateData = APLProcessParamDataCache.sharedInstance().loadHairDecorationTemplateDataByTemplateIdentity(makeupItem.getTemplateIdentity(), null);
        if (templateData == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return imageBitmap;
        }

        APLHairDecorationParameter parameter = APLHairDecorationParameter.createWith(templateData.configData(), templateData.templateImageModel(), templateData.maskImageModel());

        // The RGBA buffer is sized to the template image, and the template and mask images are
        // combined into it. Its data is destroyed on the failure path and right after resampling.
        int w = parameter.getTemplateImage().imageWidth();
        int h = parameter.getTemplateImage().imageHeight();
        // 18: pixel format of the combined RGBA image
        RawImage rgbaImage = RawImage.createBy(w, h, RawImage.FORMAT_RGBA);

        if (rgbaImage == null)
            return null;

        if (!rgbaImage.combine2RGBAImageOfBGRImageAndGrayImage(parameter.getTemplateImage(), parameter.getMaskImage())) {
            rgbaImage.destroyData();
            return null;
        }

        Rect maskRect = parameter.getMaskRect();
        // Resampling is given the mask rect, so only that region of the template becomes the
        // decoration bitmap.
        Bitmap resultBitmap = rgbaImage.resample2JavaBmp(w, h, maskRect);
        rgbaImage.destroyData();

        if (resultBitmap == null) {
            return null;
        }

        // Face key points become the destination after standardisation, and template feature
        // points are the source; RLS parameters map source onto destination.
        ArrayList<Point> dstPoints = convertHairDecorationPoint(faceMakeupInfo.faceOutline().getAllIntKeyPoints());
        ArrayList<Point> srcPoints = convertHairDecorationPoint(parameter.getFeaturePoints());
        dstPoints = APLFaceDecorationHelper.getHairDecorationStandardPts(dstPoints);

        ArrayList<Float> rlsParam = APLAffineImageHelper.caculateRLSParam(srcPoints, dstPoints);//根据标准点和特征点算出变换参数rlsParam

        // The mask rect's corners are mapped through the RLS parameters to find where the template
        // lands on the face.
        Point topLeftPoint = APLAffineImageHelper.affineCenterPointRLSParam(rlsParam, new Point(maskRect.left, maskRect.top));//左上角
        Point rightBottomPoint = APLAffineImageHelper.affineCenterPointRLSParam(rlsParam, new Point(maskRect.right, maskRect.bottom));//右下角
        Rect resampleRect = new Rect(topLeftPoint.x, topLeftPoint.y, rightBottomPoint.x, rightBottomPoint.y);

        // Angle is the item's angle minus the face roll.
        float angle = (-1 * aplFaceModel.getmRoll()) + makeupItem.getParamInfo().getAngel() ;
        float faceRelatedScale;

        float xScale;
        float scale = makeupItem.getScale();

        int templateWidth=maskRect.width();
        int templateHeight=maskRect.height();

        // The scale is the average of the mapped width and height ratios; abs covers corners that
        // swap when mapped. For a 200x100 mask mapped to 300x160, the ratios are 1.5 and 1.6,
        // giving 1.55.
        faceRelatedScale = (Math.max(((float) StrictMath.abs(resampleRect.width()) / maskRect.width()), ((float) StrictMath.abs(resampleRect.height()) / maskRect.height()))
                + Math.min(((float) StrictMath.abs(resampleRect.width()) / maskRect.width()), ((float) StrictMath.abs(resampleRect.height()) / maskRect.height()))) * 0.5f;

        // Keeps the mapped centre but uses the mask size times one scale, so the aspect ratio is
        // preserved. For centre (500,300) and scale 1.55 on 200x100, the rect is left 345, top
        // 222, right 655, bottom 377.
        Rect newResampleRect = new Rect((int) (resampleRect.centerX() - templateWidth * faceRelatedScale / 2.0f),
                (int) (resampleRect.centerY() - templateHeight * faceRelatedScale / 2.0f),
                (int) (resampleRect.centerX() + templateWidth * faceRelatedScale / 2.0f),
                (int) (resampleRect.centerY() + templateHeight * faceRelatedScale / 2.0f));

        xScale = faceRelatedScale;


        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(newResampleRect, xScale, scale, angle,
                (int) (makeupItem.getParamInfo().getOffsetX() * imageBitmap.getWidth()),
                (int) (makeupItem.getParamInfo().getOffsetY() * imageBitmap.getHeight()));
        Bitmap renderedBitmap = APLImageRenderHelper.renderImage(imageBitmap, resultBitmap, null, matrix, null, true, false);
        // The decoration bitmap is recycled only when rendering returned a different bitmap.
        if (renderedBitmap != resultBitmap)
            resultBitmap.recycle();

        return renderedBitmap;
    }
    /**
     * Pairs consecutive ints into points and drops a trailing odd value, so [1,2,3] gives [(1,2)].
     * An empty array gives an empty list.
     */
    public static ArrayList<Point> convertHairDecorationPoint(int[] hairDecorationPoint) {
        ArrayList<Point> convertedPoints = new ArrayList<>();

        for (int i = 0; i < hairDecorationPoint.length; i += 2) {
            if (i + 1 >= hairDecorationPoint.length) {
                break;
            } else {
                Point convertedPoint = new Point(hairDecorationPoint[i], hairDecorationPoint[i + 1]);
                convertedPoints.add(convertedPoint);
            }
        }
        return convertedPoints;
    }

    /**
     * Set only during processResultImageModel and nulled at its end; success stays false once any
     * face fails.
     */
    private RawImage inputImageModel;
    private RawImage outputImageModel;
    private boolean resultImageProcessed;
    private boolean success;
}
