/*
 * Keeps the makeup state of one detected face and applies every edit to it. Each change clones the
 * current APLFaceMakeupInfo with one part replaced: an item, a whole style, the outline, wig
 * control points or the real-hair mask. pushMakeupAction then compares old and new info into an
 * APLMidResultChangeContext and stores the pair as the current action. The weakly held delegate is
 * notified afterwards. The delegate also supplies the engine provider, process parameters and wig
 * samples used to build the adjust sub-sessions. Each sub-session gets this object as its
 * parameter receiver and reports its finished edits back through it.
 */
package arcsoft.pssg.aplmakeupprocess.session;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.APLManuContourParameter;
import arcsoft.pssg.aplmakeupprocess.APLManuContourValidAreaPoints;
import arcsoft.pssg.aplmakeupprocess.APLManuPaintParameter;
import arcsoft.pssg.aplmakeupprocess.APLRealHairFaceInfo;
import arcsoft.pssg.aplmakeupprocess.APLTextureStickParameter;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedo;
import arcsoft.pssg.aplmakeupprocess.APLUndoRedoMgr;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupActionInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceSourceImpl;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultChangeContext;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLRealHairMaskInfo;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMoleRemoveItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupMultiTemplateItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupSingleAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTwiceAccessoryItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupTemplateInfo;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordHair;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordItemHairParam;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLAdjustSessionParamReceiver;
import arcsoft.pssg.aplmakeupprocess.process.processStep.realhair.APLType;
import arcsoft.pssg.aplmakeupprocess.session.Earring.APLMakeupEarringAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.session.Glasses.APLMakeupGlassesAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.session.HairDecoration.APLMakeupHairDecorationAdjustSessionImpl;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;
import arcsoft.pssg.aplmakeupprocess.tool.APLAffineImageHelper;
import arcsoft.pssg.aplmakeupprocess.tool.APLCaculateTextureStickRectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class APLMakeupFaceSessionImpl implements APLMakeupPublic.APLMakeupFaceSession ,
        APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation,
        APLUndoRedoMgr.APLUndoRedoDelegate ,
        APLAdjustSessionParamReceiver,
        APLMakeupWigSessionImpl.APLMakeupWigAdjustSessionParamReceiver,
        APLMakeupKeyPointsAdjustSessionImpl.APLMakeupKeyPointsAdjustSessionParamReceiver,
        APLMakeupMoleRemoveSessionImpl.APLMakeupMoleRemoveSessionImplParamReceiver,
        APLMakeupTextureStickAdjustSessionImpl.APLMakeupTextureStickAdjustSessionImplParamReceiver,
        APLMakeupEarringAdjustSessionImpl.APLMakeupEarringAdjustSessionImplParamReceiver,
        APLMakeupHairDecorationAdjustSessionImpl.APLMakeupHairDecorationAdjustSessionImplParamReceiver,
        APLPaintSessionImpl.APLPaintReceiver,
        APLMakeupGlassesAdjustSessionImpl.APLMakeupGlassesAdjustSessionImplParamReceiver
{
    /**
     * Process-wide counter shared by all face sessions; incrementAndGet makes the first id 1 and
     * gives each new instance a distinct id without locking.
     */
    private static final AtomicInteger g_faceSessionId = new AtomicInteger(0);

    /**
     * Callbacks the owner of a face session must supply. The session holds it only weakly, so
     * every use first checks delegate() for null and skips the work when it is gone.
     */
    public interface APLMakeupFaceSessionDelegate extends MakeupImgRecyclerDelegate {
        /**
         * Receives each change to the makeup parameters together with the context describing what
         * changed; the context may be null after a reset or a base-only undo or redo.
         */
        void makeupFaceSession(APLMakeupFaceSessionImpl faceSession, APLMidResultChangeContext changeContext);
        APLProcessStep.APLMakeupProcessEngineProvider getProcessEngineProviderOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        APLMidResultInfo.APLMidResultInfoProvider getMidResultInfoProvider(APLMakeupFaceSessionImpl faceSession);
        APLProcessParamInfo getProcessParamInfoOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        APLSamplePhotoWigControlPointsInfoMgr getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(APLMakeupFaceSessionImpl faceSession);
        /**
         * Returns the current wig control points as engine-format ints; null when no pan-hair
         * session could be built.
         */
        int[] getCurWigEngineControlPts();
        /**
         * Saves the given item snapshot as a style and reports through the completion.
         */
        void threadSaveStyle(MakeupItemDictionary dictItems, APLMakeupPublic.SaveStyleCallback completion);
        /**
         * Called instead of makeupFaceSession when an adjust sub-session commits, so the result
         * can be rendered for that sub-session.
         */
        void makeupAfterAdjust(APLMidResultChangeContext midresultChangeCtx,APLMakeupPublic.APLMakeupFaceEditSession faceMakeupSession);
        void styleChanged();
        boolean hasPaint();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private int m_faceSessionId;
    /**
     * Weak so that the session does not keep its owner alive; it is null until setDelegate is
     * called and is cleared by recycle.
     */
    private WeakReference<APLMakeupFaceSessionDelegate> m_delegate;
    /**
     * Records of item edits, kept so that wig edits can be written back to the matching wig
     * record.
     */
    private APLMakeupOperationRecordSet m_operationRecordSet;
    /**
     * Geometry of the face: rect, roll, pitch and yaw. It is set once in createWith and only read
     * afterwards.
     */
    private APLFaceModel m_faceModel;
    private APLUndoRedoMgr m_undoRedoMgr;//undoredoMgr;
    /**
     * The current state: the face makeup info plus the change context that produced it. Only
     * pushMakeupAction replaces it after creation.
     */
    private APLFaceMakeupActionInfo m_curFaceMakeupActionInfo;

    /**
     * Private so that instances come only from createWith, which fills in the rest of the state.
     */
    private APLMakeupFaceSessionImpl(){
        m_faceSessionId = g_faceSessionId.incrementAndGet();
    }

    /**
     * Fits a least-squares transform from a resource template's feature points to this face's key
     * points. leastsquarePoints holds x,y int pairs and must have at least 44 values, one pair per
     * entry of srcIndexes. Pair i is matched with key point srcIndexes[i], read from allKeyPoints
     * at 2*index and 2*index+1. For example, entry 6 reads allKeyPoints[12] and [13].
     */
    private ArrayList<Float> caculateAffineMatrix(int[] leastsquarePoints, float[] allKeyPoints) {
        int[] srcIndexes = {6, 18, 30, 37, 47, 57, 67, 77, 83, 89, 95, 101, 107, 113, 119, 133, 139, 148, 154, 160, 176, 184};
        ArrayList<Point> texturestickPoints = new ArrayList<>();
        ArrayList<Point> processPoints = new ArrayList<>();
        for (int i = 0; i < srcIndexes.length; i++) {
            // The float key point coordinates are truncated to ints by the casts, because Point
            // only stores ints.
            texturestickPoints.add(new Point((int)allKeyPoints[srcIndexes[i] * 2], (int)allKeyPoints[srcIndexes[i] * 2 + 1]));
            processPoints.add(new Point(leastsquarePoints[i * 2], leastsquarePoints[i * 2 + 1]));
        }
        return  APLAffineImageHelper.caculateLeastSquareParam(processPoints, texturestickPoints);
    }

    /**
     * Maps each x,y pair of template points through the fitted least-squares parameters into face
     * coordinates. A null array yields an empty list. An odd-length array drops its last value
     * through integer division, so a length of 7 gives 3 points.
     */
    private ArrayList<Point> caculateValidAreaPoint(ArrayList<Float> leastSquareParam, int[] leastsquarePoints) {
        ArrayList<Point> validAreaPoint = new ArrayList<>();
        if (leastsquarePoints == null) {
            return  validAreaPoint;
        }
        for (int i = 0; i < (leastsquarePoints.length / 2); i++) {
            validAreaPoint.add(APLAffineImageHelper.affineCenterPointLeastSquareParam(leastSquareParam, new Point(leastsquarePoints[i * 2], leastsquarePoints[i * 2 + 1])));
        }
        return validAreaPoint;
    }

    /**
     * Builds a session for a face and puts the configured original style on it as the first state.
     * A null source returns null. An unparsable original style is treated as a configuration error
     * and throws.
     */
    public static APLMakeupFaceSessionImpl createWith(APLMakeupPublic.APLFaceSource faceSource){
        if(faceSource == null){
            return null;
        }
        APLMakeupAppProvide.APLStyleIdentity defaultStyleIdentity = APLMakeupConfig.sharedInstance().originalStyleIdentity;
        MakeupItemDictionary dictParams = parseStyle(defaultStyleIdentity);
        if(dictParams == null){
            throw new IllegalStateException("APLMakeupConfig originalStyleIdentity is invalid");
        }
        APLMakeupFaceSessionImpl faceSessionImp = new APLMakeupFaceSessionImpl();
        APLFaceOutline faceOutline = null;
        // The library's own source type already carries a built model and outline, so they are
        // reused. Any other source has both rebuilt from its key points, shelters, rect and roll.
        if(faceSource instanceof APLFaceSourceImpl){
            APLFaceSourceImpl faceSource1 = (APLFaceSourceImpl)faceSource;
            faceSessionImp.m_faceModel = faceSource1.faceModel();
            faceOutline = faceSource1.faceOutline();
        }else{
            faceOutline = APLFaceOutline.createWith(faceSource.getAllKeyPoints(),faceSource.getKeyPointShelters());
            faceSessionImp.m_faceModel = new APLFaceModel(faceSource.getFaceRect(), faceSource.getRollDegree());
        }
        APLFaceMakeupInfo faceMakeupInfo = APLFaceMakeupInfo.createWith(faceOutline,defaultStyleIdentity, dictParams);
        // The initial action has no change context, so getCurFaceMakeupMidRsltContext returns null
        // until the first edit.
        APLFaceMakeupActionInfo faceMakeupActionInfo = APLFaceMakeupActionInfo.createWith(faceMakeupInfo,null);
        faceSessionImp.m_undoRedoMgr = null;
        faceSessionImp.m_curFaceMakeupActionInfo = faceMakeupActionInfo;
        faceSessionImp.m_operationRecordSet = new APLMakeupOperationRecordSet();
        return faceSessionImp;
    }

    /**
     * Shared commit path for the accessory, texture-stick and mole-remove sub-sessions. It
     * replaces the item under the item's own type and stores the new action. With a change
     * context, it lets the delegate render for the sub-session. Without one, it hands the
     * sub-session's display image back to the delegate for recycling. A null item does nothing.
     */
    private void doAdjustMakeupItem(APLMakeupPublic.APLMakeupFaceEditSession adjustSession, APLMakeupItem makeupItem){
        if(makeupItem != null){
            APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
            APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithUpdateMakeupItem(makeupItem, makeupItem.itemType());
            APLMidResultChangeContext midResultChangeContext = pushMakeupAction(newFaceMakeupInfo, curFaceMakeupInfo);
            APLMakeupFaceSessionDelegate delegate = delegate();
            if(midResultChangeContext != null && delegate != null){
                delegate.makeupAfterAdjust(midResultChangeContext, adjustSession);
            }else if(adjustSession != null && delegate != null){
                delegate.recycleImage(adjustSession.getDisplayImageResultNoWait());
            }
        }
    }

    /**
     * Loads the contour resource for the given type from the configured resource provider and
     * wraps it in a parameter object.
     */
    private APLManuContourParameter getManuContourParameter(APLMakeupAppProvide.APLManuContourType contourType) {
        return APLManuContourParameter.createWith(APLMakeupConfig.sharedInstance().resContentProvider.loadManuContourData(contourType));
    }

    private APLManuPaintParameter getManuPaintParameter() {
        return APLManuPaintParameter.createWith(APLMakeupConfig.sharedInstance().resContentProvider.loadManuPaintData());
    }

    /**
     * Asks the delegate whether paint strokes exist; false when the delegate is gone.
     */
    private boolean hasPaint(){
        boolean ret = false;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            ret = delegate.hasPaint();
        }
        return ret;
    }

    /**
     * A null identity triggers the debug assertion and returns null, which createWith treats as a
     * fatal configuration error and setStyle as a refusal.
     */
    private static MakeupItemDictionary parseStyle(APLMakeupAppProvide.APLStyleIdentity identity){
        if(identity == null){
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        return APLStyleParamItemMgr.sharedInstance().parseStyle(identity, true);
    }

    /**
     * Makes newFaceMakeupInfo current and returns the context computed by comparing old with new.
     * It does not notify anyone, so each caller decides whether to notify, and with which flags.
     * If either argument is null, it asserts and returns null, and the current action is left
     * unchanged.
     */
    private APLMidResultChangeContext pushMakeupAction(APLFaceMakeupInfo newFaceMakeupInfo, APLFaceMakeupInfo oldFaceMakeupInfo){
        if(newFaceMakeupInfo == null || oldFaceMakeupInfo == null){
            DebugAssert.debug_NSParameterAssert(false);
            return null;
        }
        APLMidResultChangeContext changeCtx = oldFaceMakeupInfo.createMidResultChangeContextByCompare(newFaceMakeupInfo);
        APLFaceMakeupActionInfo faceMakeupActionInfo = APLFaceMakeupActionInfo.createWith(newFaceMakeupInfo,changeCtx);
        m_curFaceMakeupActionInfo = faceMakeupActionInfo;
        return changeCtx;
    }

    /**
     * Forwards a change to the delegate's makeupFaceSession; a null context is passed through as
     * is, for the undo, redo and reset paths.
     */
    public void notifyChangeMakeupParam(APLMidResultChangeContext changeContext){
        APLMakeupFaceSessionImpl.APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            delegate.makeupFaceSession(this, changeContext);
        }
    }

    /**
     * Null both before setDelegate and after the referent has been collected or cleared by
     * recycle.
     */
    APLMakeupFaceSessionImpl.APLMakeupFaceSessionDelegate delegate(){
        return (m_delegate != null ) ? (APLMakeupFaceSessionDelegate)m_delegate.get() : null;
    }

    int faceSessionId(){
        return m_faceSessionId;
    }

    public APLFaceModel faceModel(){
        return m_faceModel;
    }

    /**
     * Reads through the current action; every public query below relies on it being set, which
     * createWith ensures.
     */
    APLFaceMakeupInfo getCurrentFaceMakeupInfo(){
        return (m_curFaceMakeupActionInfo != null ) ? m_curFaceMakeupActionInfo.faceMakeupInfo() : null;
    }

    APLMidResultChangeContext getCurFaceMakeupMidRsltContext(){
        return (m_curFaceMakeupActionInfo != null) ? m_curFaceMakeupActionInfo.midResultChangeContext() : null;
    }

    /**
     * Clearing the weak delegate makes every later delegate() call return null, so sub-session
     * creation returns null or reports null afterwards.
     */
    public void recycle(){
        if(m_delegate != null){
            m_delegate.clear();
        }
        if(m_operationRecordSet != null){
            m_operationRecordSet.clear();
        }
        if(m_curFaceMakeupActionInfo != null){
            m_curFaceMakeupActionInfo.recycle();
        }
    }

    /**
     * Stores the new state and then notifies. needReMakeup marks the whole context for re-makeup
     * before the delegate sees it. If no context results, nothing is notified.
     */
    private void updateFaceMakeupInfo(APLFaceMakeupInfo newInfo,APLFaceMakeupInfo oldInfo,boolean needReMakeup){
        APLMidResultChangeContext changeContext = pushMakeupAction(newInfo, oldInfo);
        if(changeContext != null){
            if(needReMakeup){
                changeContext.allReMakeup();
            }
            notifyChangeMakeupParam(changeContext);
        }
    }


    @Override
    public boolean isLiveOrPhoto(){
        return false;
    }

    @Override
    public int getRollDegree() {
        return m_faceModel.getRollDegree();
    }

    @Override
    public float getPitchDegree() {

        return m_faceModel.getmPitch();
    }

    @Override
    public float getYawDegree() {
        return m_faceModel.getmYaw();
    }

    /**
     * True as soon as any stored item reports a valid parameter; a missing or empty dictionary
     * gives false.
     */
    @Override
    public boolean isMakeuped() {
        boolean bIsMakeuped = false;
        MakeupItemDictionary dictMakeupItems = getCurrentFaceMakeupInfo().dictMakeupItems();
        if(dictMakeupItems == null){
            return false;
        }
        Collection<APLMakeupItem> valuesCollection = dictMakeupItems.values();
        for(APLMakeupItem itemValue : valuesCollection){
            if(itemValue.isValidParam()){
                bIsMakeuped = true;
                break;
            }
        }
        return  bIsMakeuped;
    }

    @Override
    public boolean hasFeatured() {
        // A face counts as featured if it has makeup or the delegate reports paint.
        return isMakeuped() || hasPaint();
    }

    @Override
    public APLUndoRedo getUndoRedo() {
        return m_undoRedoMgr;
    }

    @Override
    public Rect getFaceRect() {
        return m_faceModel.getFaceRect();
    }

    @Override
    public float[] getAllKeyPoints() {
        return getCurrentFaceMakeupInfo().faceOutline().getAllKeyPoints();
    }

    @Override
    public int[] getAllIntKeyPoints() {
        return getCurrentFaceMakeupInfo().faceOutline().getAllIntKeyPoints();
    }

    @Override
    public float[] getKeyShelters() {
        return getCurrentFaceMakeupInfo().faceOutline().getKeyPointShelters();
    }

    @Override
    public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType) {
        // Debug check that this is only called on the main thread, as are the other edit entry
        // points marked the same way.
        DebugAssert.debug_MainThreadCall_Assert();
        return getCurrentFaceMakeupInfo().getMakeupItemByItemType(itemType);
    }

    @Override
    public boolean setMakeupItem(final APLMakeupItem makeupItem,final APLMakeupItemType makeupItemType,final boolean isDiff) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLMakeupItem oldItem = curFaceMakeupInfo.getMakeupItemByItemType(makeupItemType);
        boolean changed = true;
        if(makeupItem == null || makeupItem == oldItem ||
           ( isDiff && makeupItem.equals(oldItem))){
            changed = false;
        }
        if(changed == true){
            updateFaceMakeupInfo(curFaceMakeupInfo.cloneWithUpdateMakeupItem(makeupItem, makeupItemType), curFaceMakeupInfo, !isDiff);
        }
        return changed;
    }

    @Override
    public boolean setMakeupItem(APLMakeupItem makeupItem, APLMakeupItemType makeupItemType, APLConsumer<Boolean> completion, boolean isDiff) {
        boolean changed = setMakeupItem(makeupItem, makeupItemType, isDiff);
        // The completion receives the same changed flag that is returned.
        APLConsumer.consumerCheck(completion, changed);
        return changed;
    }

    @Override
    public boolean setMakeupItems(ArrayList<APLMakeupItem> makeupItems, ArrayList<APLMakeupItemType> makepuItemTypes, boolean isDiff) {
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo;
        boolean changed = false;
        int type = 0;
        for(APLMakeupItem makeupItem : makeupItems){
            APLMakeupItemType makeupItemType = makepuItemTypes.get(type++);
            APLMakeupItem oldItem = newFaceMakeupInfo.getMakeupItemByItemType(makeupItemType);
            if(makeupItem == null || makeupItem == oldItem ||
                    (isDiff && makeupItem.equals(oldItem) ) ){
                continue;
            }
            changed = true;
            newFaceMakeupInfo = newFaceMakeupInfo.cloneWithUpdateMakeupItem(makeupItem, makeupItemType);
        }
        if(changed == true){
            updateFaceMakeupInfo(newFaceMakeupInfo, curFaceMakeupInfo, !isDiff);
        }
        return changed;
    }

    @Override
    public MakeupItemDictionary getCurMakeupItemsDictionary() {
        // Null when there is no item dictionary; otherwise the items are wrapped in a new
        // MakeupItemDictionary rather than returning the stored one.
        MakeupItemDictionary dictionaryItems = getCurrentFaceMakeupInfo().dictMakeupItems();
        if(dictionaryItems == null){
            return null;
        }
        return new MakeupItemDictionary(dictionaryItems);
    }

    @Override
    public ArrayList<Point> getValidAreaPoints(boolean isLeft){
        APLManuPaintParameter manuPaintParameter = getManuPaintParameter();
        if (manuPaintParameter != null) {
            float[] allKeyPoints = getCurrentFaceMakeupInfo().faceOutline().getAllKeyPoints();
            ArrayList<Float> leastSquareParam = caculateAffineMatrix(manuPaintParameter.m_features, allKeyPoints);
            return caculateValidAreaPoint(leastSquareParam, isLeft==true? manuPaintParameter.m_leftPoints:manuPaintParameter.m_rightPoints);
        }
        return null;
    }

    @Override
    public ArrayList<APLManuContourValidAreaPoints> getManuContourValidAreaPoints(APLMakeupAppProvide.APLManuContourType manuContourType) {
        APLManuContourParameter manuContourParameter = getManuContourParameter(manuContourType);
        if (manuContourParameter != null) {
            float[] allKeyPoints = getCurrentFaceMakeupInfo().faceOutline().getAllKeyPoints();
            ArrayList<Float> leastSquareParam = caculateAffineMatrix(manuContourParameter.getFeatures(), allKeyPoints);
            ArrayList<APLManuContourValidAreaPoints> validAreaPoints = new ArrayList<>();
            ArrayList<APLManuContourParameter.APLManuContourArea> areaPts = manuContourParameter.getAreaPts();
            for (int i = 0; i < areaPts.size(); i++) {
                APLManuContourParameter.APLManuContourArea apcanvasArea = areaPts.get(i);
                validAreaPoints.add(APLManuContourValidAreaPoints.createWith(caculateValidAreaPoint(leastSquareParam, apcanvasArea.getPositivePoints()),caculateValidAreaPoint(leastSquareParam, apcanvasArea.getNegtivetPoints())));
            }
            return  validAreaPoints;
        }
        return null;
    }

    @Override
    public ArrayList<RectF> getStickTemplateIdentityRects() {
        APLMakeupFaceSessionDelegate delegate = delegate();
        APLMakeupMultiTemplateItem multiTempItem = (APLMakeupMultiTemplateItem) getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
        if(delegate != null && multiTempItem != null && multiTempItem.getMakeupTemplateInfo() != null){
            float[] allKeyPoints = delegate.getProcessParamInfoOfMakeupFaceSession(this).getCurFaceMakeupInfo().faceOutline().getAllKeyPoints();
            ArrayList<RectF> stickRects = new ArrayList<>();
            for(APLMakeupTemplateInfo tempInfo : multiTempItem.getMakeupTemplateInfo()){
                // Template data comes from the shared process-parameter cache; the second argument
                // is passed as null.
                APLLRUCacheObject.APLLRUCacheItemTextureStick2Template templateData = APLProcessParamDataCache.sharedInstance().loadTextureStick2TemplateDataByTemplateIdentity(tempInfo.getTemplateIdentity(), null);
                APLTextureStickParameter stickParameter = APLTextureStickParameter.createWith(templateData.configData(), templateData.templateImageModel(), templateData.maskImageModel());
                // The transform is fitted from the sticker's feature points to the face key points
                // and then applied to the mask rect together with the template's own placement
                // parameters.
                ArrayList<Float> affineMatrix = APLCaculateTextureStickRectHelper.getTextureStickAffineMatrix(allKeyPoints, stickParameter.getTextureStickFeatures());
                Rect maskRect = stickParameter.getMaskRect();
                //an empty mask rect falls back to the mask image's own rect
                if(maskRect.equals(new Rect(0, 0, 0, 0))){
                    maskRect = stickParameter.getMaskImage().getRawImageOriginalMaskRect();
                }
                stickRects.add(APLCaculateTextureStickRectHelper.getTextureStickRect(tempInfo.getMakeupParamInfo(), maskRect, affineMatrix));
            }
            return stickRects;
        }
        return null;
    }

    @Override
    public boolean mergeMBA(byte[] mbaData){
        DebugAssert.debug_MainThreadCall_Assert();
        if(mbaData == null){
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        MakeupItemDictionary dictionItems = getCurrentFaceMakeupInfo().dictMakeupItems();
        if(dictionItems == null){
            return false;
        }
        byte[] mergeBuffer = APLStyleSaver.saveStyleWithMakeupItems(dictionItems);
        MakeupItemDictionary dictionItems1 = APLStyleParamItemMgr.sharedInstance().mergeMBA(mergeBuffer,mbaData);
        // Six item types, namely earring, hair decoration, glasses, hair, texture stick and mole
        // remove, are copied back from the current items over the merge result, so the merge
        // cannot change them while a current value exists.
        APLMakeupItemType type = APLMakeupItemType.APLMakeupItemType_Earring;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }
        type = APLMakeupItemType.APLMakeupItemType_HairDecoration;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }
        type = APLMakeupItemType.APLMakeupItemType_Glasses;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }
        type = APLMakeupItemType.APLMakeupItemType_Hair;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }
        type = APLMakeupItemType.APLMakeupItemType_TextureStick;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }
        type = APLMakeupItemType.APLMakeupItemType_MoleRemove;
        if(dictionItems.get(type) != null){
            dictionItems1.put(type,dictionItems.get(type));
        }

        APLMakeupItemType tmpType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem hairItem = (APLMakeupHairItem) dictionItems1.get(tmpType);
        if(hairItem != null){//针对假发需要替换默认参数
            APLItemsEditSessionInterface.APLMakeupHairType hairType = hairItem.getHairType();
            if(hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig){
                // The sample-photo wig control points are looked up by the wig's template
                // identity; when none exist, the merged hair item is kept unchanged.
                APLWigControlPointsInfo sampleWigParamsInfo = getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(hairItem.getTemplateIdentity());
                if(sampleWigParamsInfo != null){
                    dictionItems1 = new MakeupItemDictionary(dictionItems1);
                    hairItem = hairItem.cloneWithReplaceWigControlPointsInfo(sampleWigParamsInfo);
                    dictionItems1.put(tmpType,hairItem);
                }
            }
        }
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithStyleIdentity(curFaceMakeupInfo.styleIdentity(), dictionItems1);
        updateFaceMakeupInfo(newFaceMakeupInfo, curFaceMakeupInfo, false);
        return true;
    }

    @Override
    public APLMakeupAppProvide.APLStyleIdentity getCurStyleIdentity() {
        return getCurrentFaceMakeupInfo().styleIdentity();
    }

    @Override
    public boolean setStyle(APLMakeupAppProvide.APLStyleIdentity styleIdentity,int curFeatureValue ,int baseFeatureValue) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(styleIdentity == null){
            DebugAssert.debug_NSParameterAssert(false);
            return false;
        }
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        MakeupItemDictionary dictionItems = parseStyle(styleIdentity);
        if(dictionItems == null){
            return false;
        }



        APLMakeupItemType type = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem hairItem = (APLMakeupHairItem) dictionItems.get(type);
        if(hairItem != null){
            APLItemsEditSessionInterface.APLMakeupHairType hairType = hairItem.getHairType();
            if(hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig){
                APLWigControlPointsInfo sampleWigParamsInfo = getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(hairItem.getTemplateIdentity());
                if(sampleWigParamsInfo != null){
                    // The wig replacement goes into a new dictionary rather than into the one
                    // returned by parseStyle.
                    dictionItems = new MakeupItemDictionary(dictionItems);
                    hairItem = hairItem.cloneWithReplaceWigControlPointsInfo(sampleWigParamsInfo);
                    dictionItems.put(type,hairItem);
                }
            }
        }




        // Equal feature values skip all scaling, so every item stays as parsed.
        if(curFeatureValue != baseFeatureValue){
            MakeupItemDictionary dictionItems1 = new MakeupItemDictionary(dictionItems);
            Collection<APLMakeupItemType> typeKeys = dictionItems.keySet();
            for(APLMakeupItemType aplMakeupItemType : typeKeys){
                // Only types whose config factor is positive are rescaled; all others are kept as
                // parsed in the copy.
                float featureFactor = APLMakeupConfig.sharedInstance().calcStyleIntensityByFeatures(aplMakeupItemType);
                if(featureFactor > 0.0f && curFeatureValue != baseFeatureValue){
                    // The scale is 1 + factor * (cur - base) / base. For example, a factor of 0.5
                    // with cur 60 and base 50 gives 1 + 0.5 * 10 / 50 = 1.1; cur 40 gives 0.9.
                    float fstyleFactor = 1.0f + featureFactor * ( curFeatureValue - baseFeatureValue ) / (float)baseFeatureValue;
                    APLMakeupItem itemvalue = dictionItems.get(aplMakeupItemType);
                    itemvalue = itemvalue.cloneWithStyleFactor(fstyleFactor);
                    dictionItems1.put(aplMakeupItemType,itemvalue);
                }
            }
            dictionItems = dictionItems1;
        }


        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithStyleIdentity(styleIdentity, dictionItems);
        updateFaceMakeupInfo(newFaceMakeupInfo, curFaceMakeupInfo, false);
        notifyChangeStyle();
        return true;
    }

    public void notifyChangeStyle(){
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            delegate.styleChanged();
        }
    }

    @Override
    public void saveStyleWithCompletion(APLMakeupPublic.SaveStyleCallback completion){
        DebugAssert.debug_MainThreadCall_Assert();
        if(completion == null) {
            return;
        }
        MakeupItemDictionary dictionItems = new MakeupItemDictionary(getCurrentFaceMakeupInfo().dictMakeupItems());
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            delegate.threadSaveStyle(dictionItems,completion);
        }
    }

    @Override
    public void doMoleRemove(APLMakeupMoleRemoveSessionImpl api, ArrayList<APLMakeupMoleRemoveItem.APLMakeupMoleRemoveItemInfo> obj){
        APLMakeupMoleRemoveItem moleRemoveItem = APLMakeupParamFactory.sharedInstance().createMoleRemoveItemWithItemInfos(obj);
        doAdjustMakeupItem(api,moleRemoveItem);
    }

    @Override
    public void doAdjustHairDecoration(APLMakeupHairDecorationAdjustSessionImpl api, APLMakeupSingleAccessoryItem hairDecorationItem){
        doAdjustMakeupItem(api,hairDecorationItem);
    }

    @Override
    public void doGlasses(APLMakeupGlassesAdjustSessionImpl api, APLMakeupSingleAccessoryItem glassesItem){
        doAdjustMakeupItem(api,glassesItem);
    }

    @Override
    public void doAdjustEarring(APLMakeupEarringAdjustSessionImpl api, APLMakeupTwiceAccessoryItem earringItem){
        doAdjustMakeupItem(api,earringItem);
    }

    @Override
    public void doAdjustTextureStick(APLMakeupTextureStickAdjustSessionImpl api, APLMakeupMultiTemplateItem stickItem) {
        doAdjustMakeupItem(api,stickItem);
    }

    @Override
    public int[] getWigControlPoints() {
        return getCurWigEngineControlPts();
    }

    @Override
    public APLMakeupPublic.APLMakeupKeyPointsAdjustSession createKeyPointsAdjustSession() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupKeyPointsAdjustSessionImpl keyPointsAdjustSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            keyPointsAdjustSession =APLMakeupKeyPointsAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
            delegate.getProcessParamInfoOfMakeupFaceSession(this),
            delegate);
            if(keyPointsAdjustSession != null){
                keyPointsAdjustSession.setParamReceiver(this);
            }
        }
        return keyPointsAdjustSession;
    }

    @Override
    public void createRealHairAdjustSession(APLMakeupPublic.RealHairAdjustSessionCallback callback) {
        DebugAssert.debug_MainThreadCall_Assert();
        if(callback == null){
            DebugAssert.debug_NSParameterAssert(false);
            return;
        }
        APLProcessStep.APLMakeupProcessEngineProvider provider = null;
        APLProcessParamInfo curFaceMakeupParamInfo = null;
        APLRealHairFaceInfo realHairFaceInfo = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate  != null){
            provider = delegate.getProcessEngineProviderOfMakeupFaceSession(this);
            curFaceMakeupParamInfo = delegate.getProcessParamInfoOfMakeupFaceSession(this);
            if(curFaceMakeupParamInfo != null){
                realHairFaceInfo = curFaceMakeupParamInfo.createRealHairFaceInfo();
                curFaceMakeupParamInfo = curFaceMakeupParamInfo.cloneWithOnlyReserveCurFaceRealHairParamItem();
            }
        }
        // Held weakly inside the callback so that a pending build does not keep this face session
        // alive.
        WeakReference<APLMakeupFaceSessionImpl> tmpSelf = new WeakReference<>(this);
        APLMakeupRealHairAdjustSessionImpl.buildRealHairSession(provider, delegate, curFaceMakeupParamInfo, realHairFaceInfo, new APLMakeupPublic.RealHairAdjustSessionCallback() {
            @Override
            public void completion(APLMakeupPublic.APLMakeupRealHairAdjustSession realHairAdjustSession) {
                // The receiver is attached only when the result is the library's own type and this
                // session still exists. The caller's callback gets the result either way.
                if(realHairAdjustSession != null && realHairAdjustSession instanceof APLMakeupRealHairAdjustSessionImpl){
                    APLMakeupRealHairAdjustSessionImpl tmpRealHairAdjustSession = (APLMakeupRealHairAdjustSessionImpl)realHairAdjustSession;
                    APLMakeupFaceSessionImpl tmpFacesession = tmpSelf.get();
                    if(tmpFacesession != null){
                        tmpRealHairAdjustSession.setParamReceiver(tmpFacesession);
                    }
                }
                callback.completion(realHairAdjustSession);
            }
        });

    }

    @Override
    public APLMakeupPublic.APLMakeupMoleRemoveSession createMoleRemoveSession() {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupMoleRemoveSessionImpl moleRemoveSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            moleRemoveSession =APLMakeupMoleRemoveSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                null,
                                                                                                delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                delegate);

            if(moleRemoveSession != null){
                moleRemoveSession.setParamReceiver(this);
            }
        }
        return moleRemoveSession;
    }

    @Override
    public APLMakeupItemEditSession createMakeupItemEditSessionByItemType(APLMakeupItemType itemType) {
        return APLMakeupParamFactory.createMakeupEditSessionBy(itemType, this);
    }

    @Override
    public void createGlassesAdjustSession(final APLMakeupPublic.GlassesAdjustSessionCallback callback) {
      if(callback == null){
          return;
      }
      APLMakeupFaceSessionDelegate delegate = delegate();
      if(delegate != null){
          APLMakeupGlassesAdjustSessionImpl glassesSessionImpl = APLMakeupGlassesAdjustSessionImpl.createWith( delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                              null,
                                                                                                              delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                              delegate);
          if(glassesSessionImpl != null){
              glassesSessionImpl.setParamReceiver(this);
              final WeakReference<APLMakeupGlassesAdjustSessionImpl> weakSessionImpl = new WeakReference<APLMakeupGlassesAdjustSessionImpl>(glassesSessionImpl);
              glassesSessionImpl.constructSrcImageWithoutGlasses(new APLMakeupPublic.ImageResultCallback() {
                  @Override
                  public void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImg) {
                      callback.completion(weakSessionImpl.get());
                  }
              });
          }else{
              callback.completion(null);
          }
      }else{
          callback.completion(null);
      }
    }


    @Override
    public void createEarringAdjustSession(final APLMakeupPublic.AdjustSessionCallback callback) {
        if(callback == null){
            return;
        }
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
           APLMakeupEarringAdjustSessionImpl earringSessionImpl = APLMakeupEarringAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null,
                    delegate.getProcessParamInfoOfMakeupFaceSession(this),
                    delegate);
           if(earringSessionImpl != null){
               earringSessionImpl.setParamReceiver(this);
               final WeakReference<APLMakeupEarringAdjustSessionImpl> weakSessionImpl = new WeakReference<APLMakeupEarringAdjustSessionImpl>(earringSessionImpl);
               earringSessionImpl.constructSrcImageWithoutEarring(new APLMakeupPublic.ImageResultCallback() {
                   @Override
                   public void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImg) {
                       callback.completion(weakSessionImpl.get());
                   }
               });
           }else{
               callback.completion(null);
           }
        }else{
            callback.completion(null);
        }
    }

    @Override
    public void createDecorationAdjustSession(final APLMakeupPublic.AdjustSessionCallback callback) {
        if(callback == null){
            return;
        }
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            APLMakeupHairDecorationAdjustSessionImpl decorationSessionImpl = APLMakeupHairDecorationAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                    null,
                    delegate.getProcessParamInfoOfMakeupFaceSession(this),
                    delegate);
            if(decorationSessionImpl != null){
                decorationSessionImpl.setParamReceiver(this);
                final WeakReference<APLMakeupHairDecorationAdjustSessionImpl> weakSessionImpl = new WeakReference<APLMakeupHairDecorationAdjustSessionImpl>(decorationSessionImpl);
                decorationSessionImpl.constructSrcImageWithoutHairDecoration(new APLMakeupPublic.ImageResultCallback() {
                    @Override
                    public void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImg) {
                        callback.completion(weakSessionImpl.get());
                    }
                });
            }else{
                callback.completion(null);
            }
        }else{
            callback.completion(null);
        }
    }

    @Override
    public APLMakeupPublic.APLMakeupTextureStickAdjustSession createTextureStickSession(String templateIdentity) {
        APLMakeupTextureStickAdjustSessionImpl textureStickSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            textureStickSession =APLMakeupTextureStickAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                    null,
                                                                                                    delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                    delegate,
                                                                                                    templateIdentity);
            if(textureStickSession != null){
                textureStickSession.setParamReceiver(this);
            }
        }
        return textureStickSession;
    }

    @Override
    public APLMakeupPublic.APLMakeupTextureStickAdjustSession createTextureStickSession() {
        APLMakeupTextureStickAdjustSessionImpl textureStickSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            APLMakeupItem itemValue = null;
            APLProcessParamInfo procParamInfo = delegate.getProcessParamInfoOfMakeupFaceSession(this);
            APLFaceMakeupInfo curFaceMkpInfo = procParamInfo.getCurFaceMakeupInfo();
            itemValue = curFaceMkpInfo.getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_TextureStick);
            APLMakeupMultiTemplateItem multiTempItem = (APLMakeupMultiTemplateItem) itemValue;
            if(multiTempItem != null && multiTempItem.getMakeupTemplateInfo().size() != 0){
                APLMakeupTemplateInfo recentTempInfo = multiTempItem.getMakeupTemplateInfo().get(multiTempItem.getMakeupTemplateInfo().size()-1);
                textureStickSession = APLMakeupTextureStickAdjustSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                        null,
                        delegate.getProcessParamInfoOfMakeupFaceSession(this),
                        delegate,
                        recentTempInfo.getTemplateIdentity());
                if(textureStickSession != null){
                    textureStickSession.setParamReceiver(this);
                }
            }
        }
        return textureStickSession;
    }

    @Override
    public APLMakeupPublic.APLMakeupWigAdjustPointSession createWigAdjustPointSessionWithTouchPoint(Point point) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigAdjustPointSessionImpl wigAdjustPtSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            wigAdjustPtSession = APLMakeupWigSessionImpl.APLMakeupWigAdjustPointSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                        delegate.getMidResultInfoProvider(this),
                                                                                                        delegate,
                                                                                                        delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                        point);
            if(wigAdjustPtSession != null){
                wigAdjustPtSession.setParamReceiver(this);
            }

        }
        return wigAdjustPtSession;
    }

    @Override
    public APLMakeupPublic.APLMakeupWigPanHairSession createWigPanHairSession(Point point) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl wigAdjustHairSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            wigAdjustHairSession = APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                        delegate.getMidResultInfoProvider(this),
                                                                                                        delegate,
                                                                                                        delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                        point);
            if(wigAdjustHairSession != null){
                wigAdjustHairSession.setParamReceiver(this);
            }
        }
        return wigAdjustHairSession;
    }

    @Override
    public APLMakeupPublic.APLMakeupWigZoomHairSession createWigZoomHairSessionWithTouchPoint(Point intoPoint, Point point) {
        DebugAssert.debug_MainThreadCall_Assert();
        APLMakeupWigSessionImpl.APLMakeupWigZoomHairSessionImpl wigAdjustActionSession = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            wigAdjustActionSession = APLMakeupWigSessionImpl.APLMakeupWigZoomHairSessionImpl.createWith(delegate.getProcessEngineProviderOfMakeupFaceSession(this),
                                                                                                        delegate.getMidResultInfoProvider(this),
                                                                                                        delegate,
                                                                                                        delegate.getProcessParamInfoOfMakeupFaceSession(this),
                                                                                                        intoPoint,
                                                                                                        point);
            if(wigAdjustActionSession != null){
                wigAdjustActionSession.setParamReceiver(this);
            }

        }
        return wigAdjustActionSession;
    }

    @Override
    public void redoWithCurActionInfo(APLUndoRedoMgr manager, APLUndoRedoMgr.APLUndoActionInfo actionInfo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, boolean bOnlyEffectBase){
        DebugAssert.debug_NSParameterAssert(actionInfo instanceof APLFaceMakeupActionInfo);
        APLFaceMakeupActionInfo rawCurActionInfo = (APLFaceMakeupActionInfo)actionInfo;
        APLMidResultChangeContext changeCtx = (bOnlyEffectBase == true) ? null : rawCurActionInfo.midResultChangeContext();
        notifyChangeMakeupParam(changeCtx);
    }

    @Override
    public void undoWithCurActionInfo(APLUndoRedoMgr manager, APLUndoRedoMgr.APLUndoActionInfo actionInfo, APLUndoRedoMgr.APLUndoActionInfo curActionInfo, boolean bOnlyEffectBase){
        DebugAssert.debug_NSParameterAssert(curActionInfo instanceof APLFaceMakeupActionInfo);
        APLFaceMakeupActionInfo rawCurActionInfo = (APLFaceMakeupActionInfo)curActionInfo;
        APLMidResultChangeContext changeCtx = (bOnlyEffectBase == true) ? null : rawCurActionInfo.midResultChangeContext();
        notifyChangeMakeupParam(changeCtx);
    }

    @Override
    public void resetWithCurActionInfo(APLUndoRedoMgr manager, APLUndoRedoMgr.APLUndoActionInfo actionInfo){
        notifyChangeMakeupParam(null);
    }

    @Override
    public void wigAdjustSession(APLMakeupWigSessionImpl.APLMakeupWigAdjustSession session, APLWigControlPointsInfo wigControlPtInfo){
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithReplaceWigControlPointsInfo(wigControlPtInfo);
        APLMidResultChangeContext changeCtx = pushMakeupAction(newFaceMakeupInfo, curFaceMakeupInfo);
        if(changeCtx != null){
            changeCtx.m_bKeyPtsOrRhMaskModified = true;
            notifyChangeMakeupParam(changeCtx);
        }
        //handle make up wig operation record
        APLMakeupItemType curHairItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem makupHairItem = (APLMakeupHairItem)newFaceMakeupInfo.getMakeupItemByItemType(curHairItemType);
        if(makupHairItem != null){
            APLItemsEditSessionInterface.APLMakeupHairType hairType = makupHairItem.getHairType();
            if(hairType == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig){
                APLMakeupOperationRecordHair makeupOpRecordHair = (APLMakeupOperationRecordHair)getMakeupOperationRecordSet().getOperationRecordByItemType(curHairItemType);
                if(makeupOpRecordHair != null){
                    APLMakeupOperationRecordItemHairParam wigRecordItem = makeupOpRecordHair.getWigRecordItemByTemplateIdentity(makupHairItem.getTemplateIdentity());
                    if(wigRecordItem != null){
                        wigRecordItem.setWigControlPointsInfo(wigControlPtInfo);
                    }
                }
            }
        }
    }

    @Override
    public void adjustSession(Object obj, Object maskInfo, APLType type) {
        if(APLType.REALHAIR == type){
            APLRealHairMaskInfo realHairMaskInfo = (APLRealHairMaskInfo) maskInfo;
            APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
            APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithReplaceRealHairMaskInfo(realHairMaskInfo);
            APLMidResultChangeContext changeCtx = pushMakeupAction(newFaceMakeupInfo,curFaceMakeupInfo );
            if(changeCtx != null){
                changeCtx.m_bKeyPtsOrRhMaskModified = true;
                notifyChangeMakeupParam(changeCtx);
            }
        }
    }

    @Override
    public void keyPointsAdjustSession(APLMakeupKeyPointsAdjustSessionImpl faceSession, APLFaceOutline faceOutline){
        APLFaceMakeupInfo curFaceMakeupinfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupinfo = curFaceMakeupinfo.cloneWithReplaceFaceOutline(faceOutline);
        APLMidResultChangeContext midResultChangeContext = pushMakeupAction(newFaceMakeupinfo, curFaceMakeupinfo);
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(midResultChangeContext != null && delegate != null){
            delegate.makeupAfterAdjust(midResultChangeContext, faceSession);
        }else if(faceSession != null && delegate != null){
            delegate.recycleImage(faceSession.getDisplayImageResultNoWait());
        }
    }


    /**
     * Only a weak reference is kept, so the caller must hold the delegate strongly for as long as
     * the session is used.
     */
    public void setDelegate(APLMakeupFaceSessionDelegate delegate) {
        this.m_delegate = new WeakReference<APLMakeupFaceSessionDelegate>(delegate);
    }

    @Override
    public APLMakeupOperationRecordSet getMakeupOperationRecordSet() {
        return m_operationRecordSet;
    }

    @Override
    public void paintDone(){

    }

    @Override
    public int[] getCurWigEngineControlPts(){
        int[] engineControlPoints = null;
        APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl wigPanHairTmpSession = null;
        wigPanHairTmpSession = (APLMakeupWigSessionImpl.APLMakeupWigPanHairSessionImpl) createWigPanHairSession(null);
        if(wigPanHairTmpSession != null){
            engineControlPoints = wigPanHairTmpSession.getCurWigEngineCtrlPts();
            wigPanHairTmpSession.destroy();
        }
        return engineControlPoints;
    }

    @Override
    public APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String wigTemplateIdentity) {
        APLWigControlPointsInfo samplePhotoWigControlPtsInfo = null;
        APLMakeupFaceSessionDelegate delegate = delegate();
        if(delegate != null){
            APLSamplePhotoWigControlPointsInfoMgr wigControlPtsInfoMgr = delegate.getSamplePhotoWigControlPointsInfoMgrOfMakeupFaceSession(this);
            if(wigControlPtsInfoMgr != null){
                samplePhotoWigControlPtsInfo = wigControlPtsInfoMgr.getWigControlPointsInfoByTemplateIdentity(wigTemplateIdentity);
            }
        }
        return samplePhotoWigControlPtsInfo;
    }

    /**
     * Resends the current action's context with the key point or mask flag set. This changes the
     * stored context itself. Nothing happens while the current action still has no context, as
     * after createWith.
     */
    public void resetMidResultContext() {
        APLMidResultChangeContext changeContext = getCurFaceMakeupMidRsltContext();
        if(changeContext != null){
            changeContext.m_bKeyPtsOrRhMaskModified = true;
            notifyChangeMakeupParam(changeContext);
        }
    }

    @Override
    public boolean canResetWigCtrlPts() {
        boolean bReturn = false;
        APLMakeupHairItem makeupHairItem = (APLMakeupHairItem)getCurrentFaceMakeupInfo().getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Hair);
        if(makeupHairItem != null &&  makeupHairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig){
            APLMakeupColorParamHairItemImpl colorParamItem = makeupHairItem.colorParamItem();
            APLWigControlPointsInfo ctrlPtsInfo = makeupHairItem.wigControlPointsInfo();
            if((colorParamItem != null && colorParamItem.isNormalColor())||
                    (ctrlPtsInfo != null && !ctrlPtsInfo.isResetCtrlPts() && ctrlPtsInfo.controlPoints()!=null) ){
                bReturn = true;
            }
        }
        return bReturn;
    }

    @Override
    public boolean resetWigCtrlPts() {
        if(!canResetWigCtrlPts()){
            return false;
        }
        APLFaceMakeupInfo curFaceMakeupInfo = getCurrentFaceMakeupInfo();
        APLFaceMakeupInfo newFaceMakeupInfo = curFaceMakeupInfo.cloneWithResetWigCtrlPtsColor();
        updateFaceMakeupInfo(newFaceMakeupInfo,curFaceMakeupInfo,false);
        //making record
        APLMakeupItemType hairItemType = APLMakeupItemType.APLMakeupItemType_Hair;
        APLMakeupHairItem hairItem = (APLMakeupHairItem)newFaceMakeupInfo.getMakeupItemByItemType(hairItemType);
        if(hairItem != null && hairItem.getHairType() == APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_Wig){
            APLMakeupOperationRecordHair makeupOpRecordHair = (APLMakeupOperationRecordHair)getMakeupOperationRecordSet().getOperationRecordByItemType(hairItemType);
            if(makeupOpRecordHair != null ){
                APLMakeupOperationRecordItemHairParam wigRecordItem = makeupOpRecordHair.getWigRecordItemByTemplateIdentity(hairItem.getTemplateIdentity());
                if(wigRecordItem != null){
                    wigRecordItem.setWigControlPointsInfo(hairItem.wigControlPointsInfo());
                    wigRecordItem.setColorParamItem(hairItem.colorParamItem());
                }
            }
        }
        return true;
    }


}
