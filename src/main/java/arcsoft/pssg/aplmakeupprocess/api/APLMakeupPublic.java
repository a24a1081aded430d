/*
 * Defines the photo-makeup API as a hierarchy of sessions. An APLMakeupSession holds the photo,
 * its result image and the detected faces. Each APLMakeupFaceSession, fetched by index or as the
 * current face, creates the item edit sessions and adjust sessions for one face. Each
 * APLMakeupFaceEditSession reports to its delegate and ends in commit or rollback. Detection, face
 * adding, large-image processing, style saving and several session constructors report through the
 * single-method callback interfaces declared here rather than through return values.
 */
package arcsoft.pssg.aplmakeupprocess.api;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLManuContourValidAreaPoints;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic.APLBackgroundProcessSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLPhotoSource;

import java.util.ArrayList;

/**
 * The public surface of the photo makeup SDK: faces, sessions, callbacks. All calls happen on the
 * main thread and callbacks are delivered there.
 */
public interface APLMakeupPublic {

    /**
     * Abort is a third outcome beside success and failure, so a handler that checks only for
     * Success treats an abort like a failure.
     */
    enum APLProcessResultType {
        APLProcessResultType_Success,
        APLProcessResultType_Fail,
        APLProcessResultType_Abort
    }

    enum APLPaintProRenderType {
        APLPaintProRenderTypeMatte
    }

    /** A detected face: rect, key points, their shelter flags and roll. */
    interface APLFaceSource {
        float[] getAllKeyPoints();

        Rect getFaceRect();

        float[] getKeyPointShelters();

        int getRollDegree();
    }

    interface DetectFaceCallback {
        void completion(APLProcessResultType resultType);
    }

    /** faceIndex is the index of the added face, -1 when none was added. */
    interface AddFaceCallback {
        void completion(APLProcessResultType resultType, int faceIndex);
    }

    interface ImageResultCallback {
        void completion(APLProcessResultType resultType, RawImage resultImage);
    }

    interface SaveStyleCallback {
        void completion(boolean success, byte[] styleData);
    }

    /** Receives the session's notifications by id. */
    interface MakeupNotifyListener {
        void notification(String notifyId, Object obj);
    }

    /**
     * Delivers the session as Object, so receivers must cast. Earring and decoration sessions
     * arrive this way, while glasses and real hair have typed callbacks below.
     */
    interface AdjustSessionCallback {
        void completion(Object adjustSession);
    }

    interface GlassesAdjustSessionCallback {
        void completion(APLMakeupGlassesAdjustSession adjustSession);
    }

    interface RealHairAdjustSessionCallback {
        void completion(APLMakeupRealHairAdjustSession adjustSession);
    }

    /** Told when an edit session starts and ends processing and when its result image changed. */
    interface APLMakeupFaceEditSessionDelegate {
        void beginProccessOfMakeupFaceEditSession(APLMakeupFaceEditSession session);

        void endProccessOfMakeupFaceEditSession(APLMakeupFaceEditSession session);

        void didChangedResultImageOfMakeupFaceEditSession(APLMakeupFaceEditSession session);
    }

    /**
     * Shared by every adjust session below; display and pure results are read through separate
     * getters, both marked NoWait.
     */
    interface APLMakeupFaceEditSession {
        void setDelegate(APLMakeupFaceEditSessionDelegate delegate);

        void commit();

        void rollback();

        RawImage getDisplayImageResultNoWait();

        RawImage getPureImageResultNoWait();
    }

    /**
     * Results can be read in two ways: through the NoWait getters, which return at once and take a
     * flag, or through getDisplayImageResultWithCompletion, which delivers the image to a
     * callback.
     */
    interface APLMakeupSession {
        void recycleRawImage(RawImage image);

        void swapResultImage(RawImage newResultImg);

        RawImage getCurResultImage();

        String getSampleId();

        RawImage getDisplayImageSrc();

        boolean needDetectFace();

        APLPaintSession retainPaintSession(arcsoft.pssg.aplmakeupprocess.session.APLPaintType paintType);

            APLPhotoSource getPhotoSource();
            boolean hasPaint();
            RawImage getPerfectResult(RawImage rGBAScreenInformation);
            APLMakeupFaceSession getCurrentFaceSession();
            int getCurrentFaceIndex();
            void setCurrentFaceIndex(int faceIndex);
            int getFaceCount();
            Rect getFaceRectAtIndex(int faceIndex);
            APLMakeupFaceSession getFaceSessionAtIndex(int faceIndex);
            void detectFaceWithCompletion(DetectFaceCallback fnCallback);
            void addFaceWith(Rect useDefinedFaceRect,AddFaceCallback fnCallback);
            RawImage detectSoftskinMask();
            APLBackgroundProcessSession getBackgroundSession();
            void destroySelf();
            APLPaintProSession getPaintProSession();
            RawImage getDisplayImageResultWithRate(float optRate);
            /**
             * Takes an input image separate from the session's source and returns its result only
             * through the callback.
             */
            void processLargeImage(RawImage inputRawImg, ImageResultCallback fnCallback);
            RawImage getPureResultNoWait(boolean bForceNoSameReturn);
            RawImage getDisplayImageResultNoWait(boolean bForceNoSameReturn);
            void getDisplayImageResultWithCompletion(ImageResultCallback fnCallback);
    }

    /**
     * Creates everything that edits one face. The item edit session comes from
     * createMakeupItemEditSessionByItemType, the texture stick session has overloads with and
     * without a template identity, and the wig sessions take touch points as Point values.
     */
    interface APLMakeupFaceSession {
            int getRollDegree();
            float getPitchDegree();
            float getYawDegree();
            boolean isMakeuped();
            boolean hasFeatured();
            APLUndoRedo getUndoRedo();
            Rect getFaceRect();
            float[] getAllKeyPoints();
            int[] getAllIntKeyPoints();
            float[] getKeyShelters();
            MakeupItemDictionary getCurMakeupItemsDictionary();
            ArrayList<Point> getValidAreaPoints(boolean isLeft);
            ArrayList<APLManuContourValidAreaPoints> getManuContourValidAreaPoints(APLMakeupAppProvide.APLManuContourType manuContourType);
            boolean mergeMBA(byte[] mbaData);
            APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity();
            /**
             * Takes the style plus two int feature values, current and base as the parameter names
             * say, and returns a boolean.
             */
            boolean setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity,int curFeatureValue ,int baseFeatureValue);
            /**
             * The style bytes come back through SaveStyleCallback with a success flag, not as a
             * return value.
             */
            void saveStyleWithCompletion(APLMakeupPublic.SaveStyleCallback completion);
            int[] getWigControlPoints();
            APLMakeupPublic.APLMakeupKeyPointsAdjustSession createKeyPointsAdjustSession();
            void createRealHairAdjustSession(APLMakeupPublic.RealHairAdjustSessionCallback callback);
            APLMakeupPublic.APLMakeupMoleRemoveSession createMoleRemoveSession();
            APLMakeupItemEditSession createMakeupItemEditSessionByItemType(APLMakeupItemType itemType);
            /**
             * The glasses, earring, decoration and real-hair sessions are created through
             * callbacks, while the key-point, mole-removal, texture-stick and wig sessions are
             * returned directly.
             */
            void createGlassesAdjustSession(APLMakeupPublic.GlassesAdjustSessionCallback callback);
            void createEarringAdjustSession(APLMakeupPublic.AdjustSessionCallback callback);
            void createDecorationAdjustSession(APLMakeupPublic.AdjustSessionCallback callback);
            APLMakeupPublic.APLMakeupTextureStickAdjustSession createTextureStickSession(String templateIdentity);
            APLMakeupPublic.APLMakeupTextureStickAdjustSession createTextureStickSession();
            APLMakeupPublic.APLMakeupWigAdjustPointSession createWigAdjustPointSessionWithTouchPoint(Point point);
            APLMakeupPublic.APLMakeupWigPanHairSession createWigPanHairSession(Point point);
            APLMakeupPublic.APLMakeupWigZoomHairSession createWigZoomHairSessionWithTouchPoint(Point intoPoint, Point point);
            boolean canResetWigCtrlPts();
            boolean resetWigCtrlPts();
    }

    /**
     * Redeclares setDelegate, commit, rollback and the two NoWait getters with the inherited
     * signatures, so they are the same methods. It adds removal by point with a size per point,
     * and its own undo/redo with a step cap.
     */
    interface APLMakeupMoleRemoveSession extends APLMakeupFaceEditSession {
            void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate);
            void addMoleRemovePoint (Point point, int PinSize);
            void commit();
            void rollback();
            RawImage getPureImageResultNoWait();
            RawImage getDisplayImageResultNoWait();
            APLUndoRedo getUndoRedo();
            void setUndoMaxStep(int maxUndoStep);
    }

    /**
     * Also redeclares inherited methods. rotate, scale and translate take delta arguments and
     * return a boolean, and one rotate overload takes an angle delta and a scale delta together.
     * The current angle, scale and rect can be read beside the original rect and mask.
     */
    interface APLMakeupGlassesAdjustSession extends APLMakeupFaceEditSession {
        void doAdjust();

            void commit();
            void rollback();
            boolean isClosed();
            void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate newDelegate);
            boolean isNormalTemplate();
            String getCurrentTemplateIdentity();
            float getCurrentAngle();
            RawImage getDisplayImageResultNoWait();
            RawImage getPureImageResultNoWait();
            boolean rotate(float deltaAngle);
            boolean rotate(float deltaAngle, float deltaScale);
            float getCurrentScale();
            boolean scale(float deltaScale);
            boolean translate(float deltaX, float deltaY);
            RectF getCurrentRect();
            RectF getOriginalRect();
            Bitmap getOriginalMaskImage();
            RawImage getDisplaySrcImage();
    }

    /**
     * These six interfaces add nothing, so a holder can call only the inherited delegate, commit,
     * rollback and image getters on them.
     */
    interface APLMakeupKeyPointsAdjustSession extends APLMakeupFaceEditSession {
    }

    interface APLMakeupRealHairAdjustSession extends APLMakeupFaceEditSession {
    }

    interface APLMakeupTextureStickAdjustSession extends APLMakeupFaceEditSession {
    }

    interface APLMakeupWigAdjustPointSession extends APLMakeupFaceEditSession {
    }

    interface APLMakeupWigPanHairSession extends APLMakeupFaceEditSession {
    }

    interface APLMakeupWigZoomHairSession extends APLMakeupFaceEditSession {
    }

    /**
     * Empty: APLMakeupSession hands these out from retainPaintSession and getPaintProSession, and
     * no member can be called through them.
     */
    interface APLPaintSession {
    }

    interface APLPaintProSession {
    }
}
