/*
 * Runs an interactive session that places a glasses template on a face image and re-renders the
 * preview after each rotate, scale or translate call. At creation it loads the template, computes
 * its base angle, scale and rect from the template features and the face outline, and seeds the
 * user's adjustments from the stored glasses item. Each adjustment replaces the immutable
 * parameter info, bumps the dirty version and synchronously draws the template over the display
 * source into the display result, between begin and end delegate notifications. commit hands a
 * clone of the item with the final parameters to a weakly held receiver and then frees images,
 * while rollback discards the result. constructSrcImageWithoutGlasses asks the process manager,
 * asynchronously, for the source re-rendered with the glasses item switched to its empty template.
 */
package arcsoft.pssg.aplmakeupprocess.session.Glasses;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLTemplateConfigParameter;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLChangeVersion;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessSourceDirtyChecker;
import arcsoft.pssg.aplmakeupprocess.process.glasses.APLGlassesPosition;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepGlasses;
import arcsoft.pssg.aplmakeupprocess.session.APLProcessRunningSession;
import arcsoft.pssg.aplmakeupprocess.session.HairDecoration.APLMakeupHairDecorationAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.session.MakeupImgRecyclerDelegate;
import arcsoft.pssg.aplmakeupprocess.tool.APLFaceDecorationHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLImageRenderHelper;

import java.lang.ref.WeakReference;

public class APLMakeupGlassesAdjustSessionImpl implements APLMakeupPublic.APLMakeupGlassesAdjustSession {
    /**
     * User adjustments on top of the base placement: a scale factor, offsets as fractions of the
     * display source width and height, and an angle added to oriAngle. It stays null if
     * loadGlassesInfo returns early, and then every adjustment method returns false.
     */
    private APLMakeupParamInfo curParamInfo; // 当前参数信息
    /**
     * Base rotation from the computed glasses position; rendering and getCurrentAngle add the
     * user's angle to it.
     */
    private float oriAngle;
    /**
     * Template bounds in display-image pixels at the base position and scale, before any user
     * adjustment.
     */
    private Rect oriRect;
    private float oriScale;
    // 辅助信息
    private APLProcessStep.APLMakeupProcessEngineProvider m_processEngineProvider;
    private APLMidResultInfo.APLMidResultInfoProvider m_midResultInfoProvider;
    private APLProcessParamInfo m_processParamInfo;
    private MakeupImgRecyclerDelegate m_imgRecyclerDelegate;
    private RawImage m_displayImageSrc; // 显示源
    private RawImage m_displayImageResult; // 显示结果
    /**
     * Both the delegate and the param receiver are held weakly; their getters return null when
     * unset or already collected, and callers skip the notification.
     */
    private WeakReference<APLMakeupPublic.APLMakeupFaceEditSessionDelegate> m_delegate;
    private WeakReference<APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver> m_paramReceiver;
    /**
     * Raised on every real adjustment; after releaseRef it is marked deprecated, which stops
     * further rendering and processing.
     */
    private APLChangeVersion m_dirtyChangeVersion; // 最新的脏数据版本
    /**
     * Equals the dirty version once a render finishes; a mismatch tells doGlasses that the shown
     * result is stale.
     */
    private APLChangeVersion m_dispResultChangeVersion; // 显示结果的数据版本
    private boolean m_sessionClosed;
    /**
     * Set by the first adjustment call; doGlasses passes nothing to the receiver while it is
     * false.
     */
    private boolean bChanged;
    /**
     * Bitmap built from the template image model; each render draws a copy of it,
     * getOriginalMaskImage returns it directly, and releaseRef recycles it.
     */
    private Bitmap templateImage;
    private APLProcessRunningSession m_processRunningSession;

    APLMakeupGlassesAdjustSessionImpl() {
    }

    /**
     * Returns null only when processParamInfo is null; the other providers may be null. Fields
     * must be set before loadGlassesInfo, which reads m_processParamInfo and m_displayImageSrc.
     */
    public static APLMakeupGlassesAdjustSessionImpl createWith(
            APLProcessStep.APLMakeupProcessEngineProvider processEngineProvider,
            APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
            APLProcessParamInfo processParamInfo,
            MakeupImgRecyclerDelegate imgRecyclerDelegate) {
        if (processParamInfo == null) {
            return null;
        }
        APLMakeupGlassesAdjustSessionImpl session = new APLMakeupGlassesAdjustSessionImpl();
        session.m_processEngineProvider = processEngineProvider;
        session.m_processParamInfo = processParamInfo;
        session.m_imgRecyclerDelegate = imgRecyclerDelegate;
        session.m_midResultInfoProvider = midResultInfoProvider;
        session.m_displayImageSrc = processParamInfo.sourceReferImageModel();
        session.m_dirtyChangeVersion = new APLChangeVersion();
        // The result version starts as a copy of the dirty version, so a freshly opened session
        // counts as up to date.
        session.m_dispResultChangeVersion = session.m_dirtyChangeVersion.copy();
        // The result buffer starts from cloneRawImg of the source, so something can be displayed
        // before the first adjustment; later renders write into it with copyBitmap.
        session.m_displayImageResult = session.m_displayImageSrc.cloneRawImg();
        session.m_processRunningSession = new APLProcessRunningSession();
        session.bChanged = false;
        session.loadGlassesInfo();
        return session;
    }

    private APLMakeupSingleAccessoryItem getCurrentAccesoryMakeupItem() {
        // Looks up the glasses item of the current face; the cast assumes that item is a single
        // accessory item.
        return (APLMakeupSingleAccessoryItem)m_processParamInfo.getCurFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Glasses);
    }

    private APLMakeupPublic.APLMakeupFaceEditSessionDelegate getDelegate() {
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = null;
        if (m_delegate != null) {
            delegate = m_delegate.get();
        }
        return delegate;
    }

    private APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver getParamReceiver() {
        APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver paramReceiver = null;
        if (m_paramReceiver != null) {
            paramReceiver = m_paramReceiver.get();
        }
        return paramReceiver;
    }

    public void setParamReceiver(APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver newParamReceiver) {
        m_paramReceiver = new WeakReference<>(newParamReceiver);
    }

    /**
     * Every early return leaves curParamInfo and templateImage null, so the adjustment methods
     * return false and rendering is skipped.
     */
    private void loadGlassesInfo() {
        APLMakeupSingleAccessoryItem hairDecorationItem = getCurrentAccesoryMakeupItem();
        APLLRUCacheObject.APLLRUCacheItemTemplateConfig templateConfig = APLProcessParamDataCache.sharedInstance().loadTemplateConfigDataByTemplateIdentity(APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_Glasses, hairDecorationItem.getTemplateIdentity(), null);
        if (templateConfig == null || templateConfig.getTemplateImageModel() == null || templateConfig.getConfigData() == null) {
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        APLTemplateConfigParameter templateParamInfo = APLTemplateConfigParameter.createWith(templateConfig.getConfigData(), templateConfig.getTemplateImageModel());
        if (templateParamInfo == null || null == templateParamInfo.mTemplateImage || null == templateParamInfo.mFeatures) {
            return;
        }
        APLFaceMakeupInfo faceMakeupInfo = m_processParamInfo.getCurFaceParamInfo().faceMakeupInfo();
        APLGlassesPosition position = APLProcessStepGlasses.getGlassesOriginalInfo(templateParamInfo.mFeatures, faceMakeupInfo.faceOutline());
        if (position == null) {
            return;
        }

        templateImage = templateParamInfo.mTemplateImage.resample2JavaBmp(null);
        if (templateImage == null) {
            return;
        }

        oriAngle = position.getRotation();
        // The first four feature values form two points, and their truncated integer midpoint is
        // the template point placed on the position anchor. For example, points (100,50) and
        // (300,70) give (200,60); with scale 0.5 and anchor (400,300), left = 400 - 100 = 300 and
        // top = 300 - 30 = 270. A 600x200 template then spans 300x100, so right = 600 and bottom =
        // 370.
        Point glassesCenter = new Point((int)(templateParamInfo.mFeatures[0]), (int)(templateParamInfo.mFeatures[1]));
        Point glassesCenter2 = new Point((int)(templateParamInfo.mFeatures[2]), (int)(templateParamInfo.mFeatures[3]));

        int tfx = (glassesCenter.x  + glassesCenter2.x) / 2;
        int tfy = (glassesCenter.y + glassesCenter2.y) / 2;

        int width = (int)(((float)templateImage.getWidth()) * position.getScale());
        int height = (int)(((float)templateImage.getHeight()) * position.getScale());

        oriRect = new Rect(
                (int)(position.getAnchor().x - ((float)tfx) * position.getScale()),
                (int)(position.getAnchor().y - ((float)tfy) * position.getScale()),
                (int)(position.getAnchor().x  - ((float)tfx) * position.getScale() + (float)width),
                (int)(position.getAnchor().y  - ((float)tfy) * position.getScale() + (float)height));

        oriScale = position.getScale();

        // Seeding from the stored item lets a reopened session continue from adjustments saved
        // earlier instead of from zero.
        curParamInfo = APLMakeupParamInfo.createWith(hairDecorationItem.getScale(), hairDecorationItem.getParamInfo().getOffsetX(), hairDecorationItem.getParamInfo().getOffsetY(), hairDecorationItem.getAngle());
    }

    /**
     * Turns fractional offsets into pixels of the display source; 0.1 and -0.05 on a 1000x800
     * image give 100 and -40.
     */
    private APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint getTranslateOffset(float offsetX, float offsetY) {
        float width = m_displayImageSrc.imageWidth();
        float height = m_displayImageSrc.imageHeight();
        return new APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint(offsetX * width, offsetY * height);
    }

    /**
     * Inverse of getTranslateOffset; a zero-sized source makes the float division yield Infinity
     * or NaN.
     */
    private float [] getPercentOffset(APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint percentOffsetPoint) {
        float width = m_displayImageSrc.imageWidth();
        float height = m_displayImageSrc.imageHeight();
        float [] percentOffset = new float[2];
        percentOffset[0] = percentOffsetPoint.x / width;
        percentOffset[1] = percentOffsetPoint.y / height;
        return percentOffset;
    }

    private void startProcessMakeupWithMakeDirty() {

        // Set before the deprecation check, so an adjustment after release still counts as a
        // change.
        bChanged = true;

        boolean isDirtyCheckerDeprecated = m_dirtyChangeVersion.isDeprecated();
        if (isDirtyCheckerDeprecated) {
            return;
        }
        // 每次真正去处理效果时,都更新当前版本号及摘要
        m_dirtyChangeVersion.increaseVersion();
        // 通知处理图像开始
        notifyBeginProcess();
        // Rendering is synchronous, so the begin and end notifications bracket it within this one
        // call.
        startMakeupDispImageTask();
        // Copying only after the render means the versions match exactly when the result reflects
        // curParamInfo.
        m_dispResultChangeVersion = m_dirtyChangeVersion.copy();
        // 要先更新m_dispResultChangeVersion,通知处理结束的回调才有意义
        notifyEndProcess();
    }

    private void notifyBeginProcess() {
        // enterProcess and leaveProcess report whether the running state actually flipped; the
        // delegate is told only on such a transition, not on every nested call.
        boolean stateChanged = m_processRunningSession.enterProcess();
        if (!stateChanged) {
            return;
        }
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.beginProccessOfMakeupFaceEditSession(this);
        }
    }

    private void notifyEndProcess() {
        boolean stateChanged = m_processRunningSession.leaveProcess();
        if (!stateChanged) {
            return;
        }
        APLMakeupPublic.APLMakeupFaceEditSessionDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.endProccessOfMakeupFaceEditSession(this);
        }
    }

    /**
     * Skipped once the session is closed or the template failed to load.
     */
    private void startMakeupDispImageTask() {
        if (null == templateImage || m_sessionClosed) {
            return;
        }

        if (null == m_processParamInfo) {
            return;
        }

        Bitmap bmpSrc = m_displayImageSrc.resample2JavaBmp(null);
        if (bmpSrc == null) {
            return;
        }

        // The same angle, base rect, scales and pixel offset feed getCurrentRect, so the reported
        // rect matches what is drawn.
        float rotateAngle =  curParamInfo.getAngel() + oriAngle;
        Rect originPoint = oriRect;
        float originScale = oriScale;
        float scale = curParamInfo.getScale();
        APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint offset = getTranslateOffset(curParamInfo.getOffsetX(), curParamInfo.getOffsetY());
        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(originPoint, originScale, scale, rotateAngle, offset.x, offset.y);

        // A fresh copy of the template is passed each time, so the template bitmap itself is not
        // handed to the renderer.
        Bitmap resultImage = APLImageRenderHelper.renderImage(bmpSrc, Bitmap.createBitmap(templateImage), null, matrix, null, true, false);
        m_displayImageResult.copyBitmap(resultImage);
        bmpSrc.recycle();
        // bmpSrc was already recycled above; this identity check keeps the same bitmap from being
        // recycled twice if renderImage hands back its input.
        if (resultImage != bmpSrc) {
            resultImage.recycle();
        }
    }

    @Override
    public void commit() {
        if (m_sessionClosed) {
            return;
        }

        // Closing first makes commit run only once and stops later adjustments from rendering,
        // before the receiver is called and the images are freed.
        m_sessionClosed = true;
        // 通知参数处理者,处理眼镜
        doGlasses();
        // 处理停止
        releaseRef();
    }

    /**
     * Shared by commit and doAdjust; doAdjust does not close the session, so the receiver can be
     * called more than once.
     */
    private void doGlasses() {
        if (!bChanged) {
            return;
        }
        APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver receiver = getParamReceiver();
        if (receiver==null) {
            return;
        }
        // 发现当前显示结果使用的版本号非最新脏数据版本时,说明当前显示结果弃用,回收弃用图像(如若需要)
        if (m_dirtyChangeVersion.curVersion() != m_dispResultChangeVersion.curVersion()) {
            if (m_imgRecyclerDelegate!=null && m_displayImageResult!=null) {
                // 回收处理结果
                m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
            }
            m_displayImageResult = null;
        }

        // The receiver gets a clone of the stored item carrying the final scale, offsets and
        // angle; the item held by the param info is not changed here.
        receiver.doGlasses(this, getCurrentAccesoryMakeupItem().cloneWithParamInfo(APLMakeupParamInfo.createWith(curParamInfo.getScale(), curParamInfo.getOffsetX(), curParamInfo.getOffsetY(), curParamInfo.getAngel())));
    }

    @Override
    public void rollback() {
        // Closes even when already closed; recycling and nulling the result first means releaseRef
        // will not recycle it again.
        m_sessionClosed = true;
        if (m_imgRecyclerDelegate!=null && m_displayImageResult!=null) {
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }
        m_displayImageResult = null;
        releaseRef();
    }

    @Override
    public boolean isClosed() {
        return m_sessionClosed;
    }

    @Override
    public void doAdjust() {
        doGlasses();
    }

    @Override
    public void setDelegate(APLMakeupPublic.APLMakeupFaceEditSessionDelegate newDelegate) {
        m_delegate = new WeakReference<>(newDelegate);
    }

    /**
     * Can run more than once (commit or rollback and then finalize); the second pass finds the
     * fields null and only marks the version deprecated again.
     */
    private void releaseRef() {
        if (templateImage != null && !templateImage.isRecycled()) {
            templateImage.recycle();
            templateImage = null;
        }
        if (m_imgRecyclerDelegate != null && m_displayImageResult != null) {
            m_imgRecyclerDelegate.recycleImage(m_displayImageResult);
        }
        RawImage curMatchedFaceImgModel = m_processParamInfo != null ? m_processParamInfo.sourceReferImageModel() : null;
        // The source is recycled only when it is not the param info's own reference image, for
        // example after constructSrcImageWithoutGlasses replaced it.
        if (m_imgRecyclerDelegate != null && m_displayImageSrc != null && curMatchedFaceImgModel != m_displayImageSrc) {
            m_imgRecyclerDelegate.recycleImage(m_displayImageSrc);
        }
        // Deprecation makes later adjustments and constructSrcImageWithoutGlasses return early.
        m_dirtyChangeVersion.markDeprecated();

        m_processEngineProvider = null;
        m_processParamInfo = null;

        m_displayImageSrc = null;
        m_displayImageResult = null;
        m_imgRecyclerDelegate = null;
        m_midResultInfoProvider = null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the images during garbage collection for a session that was never committed or
        // rolled back.
        releaseRef();
        super.finalize();
    }

    @Override
    public boolean isNormalTemplate() {
        APLMakeupSingleAccessoryItem hairDecorationItem = getCurrentAccesoryMakeupItem();
        if (hairDecorationItem != null) {
            return hairDecorationItem.isNormalTemplate();
        } else {
            return false;
        }
    }

    @Override
    public String getCurrentTemplateIdentity() {
        APLMakeupSingleAccessoryItem currentItem = getCurrentAccesoryMakeupItem();
        if (currentItem != null) {
            return currentItem.getTemplateIdentity();
        }
        return null;
    }

    @Override
    public float getCurrentAngle() {
        // The total drawn rotation: base angle plus the user's angle.
        return oriAngle + curParamInfo.getAngel();
    }

    @Override
    public RawImage getDisplayImageResultNoWait() {
        MakeupImgRecyclerDelegate recyclerDelegate = m_imgRecyclerDelegate;
        if (recyclerDelegate != null) {
            // When a recycler delegate exists, the displayed image comes from its
            // getPerfectResult; getPureImageResultNoWait always returns the raw buffer.
            return recyclerDelegate.getPerfectResult(m_displayImageResult);
        }
        return m_displayImageResult;
    }

    @Override
    public RawImage getPureImageResultNoWait() {
            return m_displayImageResult;
    }

    @Override
    public boolean rotate(float deltaAngle) {
        if (curParamInfo == null) {
            return false;
        }
        float curAngle = curParamInfo.getAngel();
        // Angles add up: a user angle of 10 plus a delta of 5 gives 15.
        float newAngle = curAngle + deltaAngle;
        curParamInfo = curParamInfo.cloneWithAngle(newAngle);
        startProcessMakeupWithMakeDirty();
        return true;
    }

    @Override
    public boolean rotate(float deltaAngle, float deltaScale) {
        if (curParamInfo == null) {
            return false;
        }
        float newAngle = curParamInfo.getAngel() + deltaAngle;
        // Scale multiplies: a current 1.2 with deltaScale 0.5 gives 0.6, so a deltaScale of 1
        // leaves it unchanged.
        float newScale = curParamInfo.getScale() * deltaScale;
        curParamInfo = curParamInfo.cloneWithAngle(newAngle).cloneWithScale(newScale);
        startProcessMakeupWithMakeDirty();
        return true;
    }

    @Override
    public float getCurrentScale() {
        return curParamInfo.getScale();
    }

    @Override
    public boolean scale(float deltaScale) {
        if (curParamInfo == null) {
            return false;
        }
        float curScale = curParamInfo.getScale();
        float newScale = curScale * deltaScale;
        curParamInfo = curParamInfo.cloneWithScale(newScale);
        startProcessMakeupWithMakeDirty();
        return true;
    }

    @Override
    public boolean translate(float deltaX, float deltaY) {
        if (curParamInfo == null) {
            return false;
        }
        APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint offsetPoint = getTranslateOffset(curParamInfo.getOffsetX(), curParamInfo.getOffsetY());
        float newX = offsetPoint.x + deltaX;
        float newY = offsetPoint.y + deltaY;
        APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint newPoint = new APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint(newX, newY);
        float [] percentOffset = getPercentOffset(newPoint);
        curParamInfo = curParamInfo.cloneWithOffset(percentOffset[0], percentOffset[1]);
        startProcessMakeupWithMakeDirty();
        return true;
    }

    /**
     * Returns an empty RectF until the template and parameters are loaded.
     */
    @Override
    public RectF getCurrentRect() {
        if (curParamInfo == null || templateImage == null) {
            return new RectF();
        }
        float rotateAngle =  curParamInfo.getAngel() + oriAngle;
        Rect originPoint = oriRect;
        float originScale = oriScale;
        float scale = curParamInfo.getScale();
        APLMakeupHairDecorationAdjustSessionImpl.OffsetPoint offset = getTranslateOffset(curParamInfo.getOffsetX(), curParamInfo.getOffsetY());
        Matrix matrix = APLFaceDecorationHelper.getFaceDecorationRenderMatrix(originPoint, originScale, scale, rotateAngle, offset.x, offset.y);
        // 将模板图像区域映射到当前显示位置
        RectF imagelRect = new RectF(0, 0 , (float)templateImage.getWidth() , (float)templateImage.getHeight());
        // mapRect replaces the rect with the axis-aligned bounds of the transformed template, so a
        // rotated template reports its enclosing box.
        matrix.mapRect(imagelRect);
        return new RectF(imagelRect);
    }

    @Override
    public RectF getOriginalRect() {
        return new RectF(oriRect.left, oriRect.top, oriRect.right, oriRect.bottom);
    }

    @Override
    public Bitmap getOriginalMaskImage() {
        // Returns the session's own bitmap, which releaseRef recycles on commit or rollback.
        return templateImage;
    }

    @Override
    public RawImage getDisplaySrcImage() {
        return m_displayImageSrc;
    }

    /**
     * Fails at once through the callback after release. Otherwise it bumps the dirty version and
     * asks the process manager to redraw the current source with the glasses item switched to its
     * empty template identity.
     */
    public void constructSrcImageWithoutGlasses(APLMakeupPublic.ImageResultCallback completion) {
        boolean isDirtyCheckerDeprecated = m_dirtyChangeVersion.isDeprecated();
        if (isDirtyCheckerDeprecated) {
            if (completion != null) {
                completion.completion(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail, null);
            }
            return;
        }
        // 每次真正去处理效果时,都更新当前版本号及摘要
        m_dirtyChangeVersion.increaseVersion();
        APLProcessParamInfo processParamInfo = null;
        APLMakeupSingleAccessoryItem currentItem = getCurrentAccesoryMakeupItem();

        String templateIdentity = currentItem.getEmptyTemplateIdentity();
        APLMakeupItem emptyTemplateIdentity = currentItem.cloneWithTemplateIdentity(templateIdentity);
        // Only the copied param info carries the empty-template item; m_processParamInfo keeps the
        // real glasses item.
        processParamInfo = m_processParamInfo.cloneWithReplaceCurFaceMakeupItem(emptyTemplateIdentity, emptyTemplateIdentity.itemType());
        // 创建脏数据检查者
        APLProcessSourceDirtyChecker dirtyChecker = APLProcessSourceDirtyChecker.createWith(m_dirtyChangeVersion, m_dispResultChangeVersion);
        // The checker compares the dirty and result versions, so a newer bump can mark this job as
        // stale.
        dirtyChecker.setCheckAtProccessBeginning(true);
        // 触发效果处理
        APLMakeupProcessMgr instance = APLMakeupProcessMgr.sharedInstance();
        instance.startMakeupWith(m_displayImageSrc, m_imgRecyclerDelegate!=null?m_imgRecyclerDelegate.getImgRecyclerProvider():null, m_processEngineProvider, processParamInfo, m_midResultInfoProvider, dirtyChecker, new APLMakeupProcessMgr.MakeupResultListener() {
                    @Override
                    public void completion(APLMakeupPublic.APLProcessResultType aplProcessResultType, RawImage processedImg, APLProcessSourceDirtyChecker dirtyChecker) {
                        // Updated on every outcome, failures included, so the versions match again
                        // once the job ends.
                        m_dispResultChangeVersion.updateChangeVersion(m_dirtyChangeVersion); // 更新结果版本号
                        if (aplProcessResultType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success && processedImg!=null) {
                            // 更新当前显示图
                            if (m_imgRecyclerDelegate != null && m_processParamInfo != null && m_displayImageSrc != null
                                    && m_displayImageSrc != processedImg && m_displayImageSrc != m_processParamInfo.sourceReferImageModel()) {
                                m_imgRecyclerDelegate.recycleImage(m_displayImageSrc);
                            }
                            m_displayImageSrc = processedImg;
                        }
                        if (completion != null) {
                            // Falls back to the current source when no processed image is
                            // returned.
                            completion.completion(aplProcessResultType, processedImg==null ? m_displayImageSrc : processedImg);
                        }
                    }
                }, null);
    }

    /**
     * Gets the committed glasses item with the final parameters; the session holds it only weakly
     * through setParamReceiver.
     */
    public interface APLMakeupGlassesAdjustSessionImplParamReceiver {
        void doGlasses(APLMakeupGlassesAdjustSessionImpl session, APLMakeupSingleAccessoryItem accessoryItem);
    }
}
