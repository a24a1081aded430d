/*
 * Draws a glasses template onto the image for each face that carries a valid glasses item. For
 * each face, processResultImageModel resamples the current raw image into a bitmap and passes it
 * to doGlasses, which renders the template through a matrix built from getGlassesOriginalInfo. The
 * rendered bitmap is copied into a new raw image, which becomes the input for the next face, so
 * faces are drawn cumulatively. The four image and status fields carry state between the face
 * callback and its enclosing method and are cleared at the end, so calls on one instance must not
 * overlap.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLTemplateConfigParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;
import arcsoft.pssg.aplmakeupprocess.process.glasses.APLGlassesPosition;
import arcsoft.pssg.aplmakeupprocess.tool.APLFaceDecorationHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

public class APLProcessStepGlasses extends APLProcessStep {
    /**
     * Package-private, so instances are obtained through createWith, which also runs the base
     * initialisation.
     */
    APLProcessStepGlasses() {
    }

    public static APLProcessStepGlasses createWith(APLProcessParamInfo paramInfo, APLMakeupProcessEngineProvider engineProvider, RecycleRawImgMgr recycleRawImgMgr) {
        APLProcessStepGlasses step = new APLProcessStepGlasses();
        step.baseInitWith(paramInfo, engineProvider, recycleRawImgMgr, "APLProcessStepGlasses");
        return step;
    }

    /**
     * inputImageModel is the image the next face is drawn onto, and outputImageModel is the latest
     * rendered result. Both are set only while processResultImageModel runs.
     */
    private RawImage inputImageModel;
    private RawImage outputImageModel;
    /**
     * resultImageProcessed turns true once a face has been rendered and stored; success turns
     * false at the first failure and stays false for the rest of the call.
     */
    private boolean resultImageProcessed;
    private boolean success;
    /**
     * The result model's imgData is replaced only when every face succeeded and at least one was
     * rendered. When no face has a valid glasses item, the method returns true and leaves imgData
     * unchanged.
     */
    @Override
    public boolean processResultImageModel(PSResultImageModel psResultImageModel, RawImage rawImgData) {
        this.success = true;
        outputImageModel = psResultImageModel.imgData;
        this.inputImageModel = rawImgData;
        resultImageProcessed = false;
        processParamInfo();
        enumerateMakeupedFace(new EnumMakeupedFaceCallback() {
            @Override
            public void callback(APLProcessFaceParamInfo faceParamInfo, int faceIndex, EnumParamPass paramPass) {
                APLFaceMakeupInfo faceMakeupInfo = faceParamInfo.faceMakeupInfo();

                APLMakeupSingleAccessoryItem glassesItem = (APLMakeupSingleAccessoryItem) faceMakeupInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Glasses);
                if (glassesItem != null && glassesItem.isValidParam()) {
                    // A fresh bitmap is resampled for each face because the previous face's bitmap
                    // was copied into a raw image and recycled.
                    Bitmap inputImgBitmap = inputImageModel.resample2JavaBmp(null);
                    Bitmap resultBitmap = doGlasses(inputImgBitmap, glassesItem, faceMakeupInfo);
                    // The input is recycled here only when the result is a separate bitmap;
                    // otherwise it is the result, read below and recycled after that, so one
                    // bitmap is never recycled twice.
                    boolean isDoSomethingToImgBitmap = resultBitmap != inputImgBitmap;
                    if (inputImgBitmap != null && isDoSomethingToImgBitmap)
                        inputImgBitmap.recycle();

                    // A null result means rendering failed. When doGlasses returns its input
                    // unchanged, that bitmap is still stored below and the face counts as
                    // processed.
                    if (resultBitmap == null) {
                        success = false;
                    } else {
                        // The rendered bitmap is recycled right after the copy, whether or not a
                        // raw image could be created for it.
                        outputImageModel = createRawImgBy(inputImageModel);
                        if (outputImageModel != null)
                            outputImageModel.copyBitmap(resultBitmap);
                        resultBitmap.recycle();
                        if (outputImageModel == null) {
                            success = false;
                        } else {
                            // The previous input is passed to saveRawImage only when it is a
                            // different object from the new output, so the image now in use is not
                            // handed over.
                            if (inputImageModel != outputImageModel)
                                saveRawImage(inputImageModel);
                            inputImageModel = outputImageModel;
                            if (success)
                                resultImageProcessed = true;
                        }
                    }
                }

                // Marking the pass as failed reports this face's failure to enumerateMakeupedFace.
                if (!success) {
                    paramPass.failed = true;
                }
            }
        });

        // On failure, the current input is passed to saveRawImage instead of becoming the result;
        // this is either rawImgData or the last successful output.
        if (!success)
            saveRawImage(inputImageModel);

        if (success && resultImageProcessed) {
            psResultImageModel.imgData = outputImageModel;
        }

        outputImageModel = null;
        inputImageModel = null;
        return success;
    }

    /**
     * Loads the glasses template and its config through the shared cache. On any missing data it
     * returns imgBitmap unchanged, and the caller treats that as a successful face.
     */
    private Bitmap doGlasses(Bitmap imgBitmap, APLMakeupSingleAccessoryItem item, APLFaceMakeupInfo faceMakeupInfo) {
        APLLRUCacheObject.APLLRUCacheItemTemplateConfig templateConfig = APLProcessParamDataCache.sharedInstance().loadTemplateConfigDataByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Glasses, item.getTemplateIdentity(), null);
        if (templateConfig == null || templateConfig.getTemplateImageModel() == null || templateConfig.getConfigData() == null || faceMakeupInfo == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return imgBitmap;
        }
       APLTemplateConfigParameter configParameter = APLTemplateConfigParameter.createWith(templateConfig.getConfigData(), templateConfig.getTemplateImageModel());
        if (configParameter == null || configParameter.mTemplateImage == null) {
            return imgBitmap;
        }
        if(configParameter.mFeatures == null ){
            return imgBitmap;
        }
        APLGlassesPosition glassesPosition = getGlassesOriginalInfo(configParameter.mFeatures, faceMakeupInfo.faceOutline());
        if (glassesPosition == null) {
            return imgBitmap;
        }

        Bitmap modelBitmap = configParameter.mTemplateImage.resample2JavaBmp(null);
        if (modelBitmap == null) {
            return imgBitmap;
        }

        // Final angle is the item's own angle plus the rotation measured between the two face key
        // points.
        float angel = item.getAngle() + glassesPosition.getRotation();
        // The template is sized by the position scale: for a 400x200 template at scale 0.5, the
        // result is 200x100.
        int glassesWidth = (int) (modelBitmap.getWidth() * glassesPosition.getScale());
        int glassesHeight = (int) (modelBitmap.getHeight() * glassesPosition.getScale());
        Point glassesPosition11 = new Point(configParameter.mFeatures[0], configParameter.mFeatures[1]);
        Point glassesPosition2 = new Point(configParameter.mFeatures[2], configParameter.mFeatures[3]);
        // The rect places the scaled midpoint of the template's feature points on the anchor. For
        // features (100,80) and (300,80), the offset is (200,80); with scale 0.5 and anchor
        // (500,400), the rect is left 400, top 360, right 600, bottom 460.
        int xOffset = (glassesPosition11.x + glassesPosition2.x) / 2;
        int yOffset = (glassesPosition11.y + glassesPosition2.y) / 2;
        Rect rect = new Rect((int) (glassesPosition.getAnchor().x - xOffset * glassesPosition.getScale()), (int) (glassesPosition.getAnchor().y - yOffset * glassesPosition.getScale()),
                (int) (glassesPosition.getAnchor().x - xOffset * glassesPosition.getScale() + glassesWidth), (int) (glassesPosition.getAnchor().y - yOffset * glassesPosition.getScale() + glassesHeight));
        // The item's offsets are fractions of the image width and height, converted here to
        // pixels.
        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(rect, glassesPosition.getScale(), item.getScale(), angel, (int) (item.getParamInfo().getOffsetX() * imgBitmap.getWidth()), (int) (item.getParamInfo().getOffsetY() * imgBitmap.getHeight()));
        Bitmap resultBitmap = APLImageRenderHelper.renderImage(imgBitmap, modelBitmap, null, matrix, null, true, false);
        modelBitmap.recycle();
        return resultBitmap;
    }

    /**
     * Returns null unless there are exactly four feature values and an outline exists. The scale
     * is the face-point distance divided by the template-point distance. For template points
     * (100,80),(300,80) and face points (450,400),(550,400), the scale is 100/200 = 0.5, the
     * anchor is (500,400) and the rotation is 0.
     */
    public  static APLGlassesPosition getGlassesOriginalInfo(int[] glassesFeatures, APLFaceOutline faceOutline) {
        if ((glassesFeatures == null) || (glassesFeatures.length != 4) || (faceOutline == null)) {
            return null;
        }
        Point glassesPoint1 = new Point(glassesFeatures[0], glassesFeatures[1]);
        Point glassesPoint2 = new Point(glassesFeatures[2], glassesFeatures[3]);
        double glassesLength = Math.sqrt((glassesPoint1.x - glassesPoint2.x) * (glassesPoint1.x - glassesPoint2.x) + (glassesPoint1.y - glassesPoint2.y) * (glassesPoint1.y - glassesPoint2.y));

        // Reads two x,y pairs at indices 376–379 of the key-point array, so that array must hold
        // at least 380 values. Coordinates are truncated to int before the distances are computed.
        float[] faceKeyPts = faceOutline.getAllKeyPoints();
        Point eyePoint1 = new Point((int)faceKeyPts[376], (int)faceKeyPts[377]),
                eyePoint2 = new Point((int)faceKeyPts[378], (int)faceKeyPts[379]);
        double distance = Math.sqrt((eyePoint1.x - eyePoint2.x) * (eyePoint1.x - eyePoint2.x) + (eyePoint1.y - eyePoint2.y) * (eyePoint1.y - eyePoint2.y));

        float scale = (float) (distance / glassesLength);

        Point centerPoint = new Point((eyePoint1.x + eyePoint2.x) / 2, (eyePoint1.y + eyePoint2.y) / 2);

        float rotation;
        double angle;
        float y = eyePoint2.y - eyePoint1.y;
        float x = eyePoint2.x - eyePoint1.x;
        // atan of the slope gives an angle strictly between -90 and 90 degrees, so swapping the
        // two points gives the same rotation. For dy 10 and dx 10 the rotation is 45. A vertical
        // pair (dx 0) yields 0.
        if (x != 0) {
            angle = Math.atan(y / x);
            rotation = (float) Math.toDegrees(angle);
        } else {
            rotation = 0;
        }

        return APLGlassesPosition.initWith(centerPoint, scale, rotation);
    }
}
