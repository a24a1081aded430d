/*
 * Holds the current set of makeup items for a live session and turns it, on a background
 * single-thread executor, into the parameter objects a renderer reads: a flawless-face parameter
 * handed to native code, 3D parameters for face shape, freckle, dimple and beauty spot, a
 * real-hair parameter and a 2D sticker parameter. Callers change items through setMakeupItem(s),
 * replaceMakeupItems, parseStyle or mergeMBA; each path updates m_dictMakeupItems, queues a
 * conversion of a snapshot, then notifies the listener. The converted flawless-face object waits
 * in m_setFlfParamObj until updateParam2Native swaps it into native code and m_cacheFlfParamObj. A
 * generation counter drops results of conversions queued before the set was cleared, and a pending
 * counter read by waitParams lets readers wait for face-shape conversions. A static parser also
 * turns a string feature map into FeatureInfo.
 */
package arcsoft.pssg.engineapi;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APL2DStickerParam;
import arcsoft.pssg.aplmakeupprocess.APLFaceShapeParameter;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.APLRealHairParameter;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLConsumer;
import arcsoft.pssg.aplmakeupprocess.api.APLHairColor;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.cache.APLLRUCacheObject;
import arcsoft.pssg.aplmakeupprocess.info.APLWigControlPointsInfo;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APLMakeupItemEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamHairItemImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupHairItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLTwiceMultiTemplateColorImpl;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.MakeupData;
import arcsoft.pssg.aplmakeupprocess.info.paramOperationRecord.APLMakeupOperationRecordSet;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupItemConverter;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamDataCache;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFlawlessFace;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleSaver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.assets.Waiter;

public class FlawlessParams implements APLMakeupItemEditSessionImpl.APLMakeupItemEditSessionDataOperation {
    /**
     * Keys looked up in the map given to parseFeatureInfo; each is matched exactly, so case and
     * spelling must agree with the map's producer.
     */
    private static final String FEATURE_Deblemish = "Blemishes";
    private static final String FEATURE_SkinSoften = "SoftenSkin";
    private static final String FEATURE_Blush = "Blush";
    private static final String FEATURE_Foundation = "Foundation";
    private static final String FEATURE_EyeShadow = "Shadow";
    private static final String FEATURE_Lipstick = "Lipstick";
    private static final String FEATURE_LipGloss = "Gloss";
    private static final String BAND = "brand";
    private static final String ICON_URL = "iconUrl";
    /**
     * A color plus a level, parsed from a string of the form "color_level".
     */
    static public class ColorLevel {
        public int color;
        public int level;

        /**
         * Returns null for an empty string or when splitting on "_" does not give exactly two
         * parts. A color or level that fails to parse is left at 0 rather than rejecting the
         * entry, so "zz_40" still yields color 0 and level 40.
         */
        public static ColorLevel parse(String s) {
            if (TextUtils.isEmpty(s)) {
                return null;
            }

            ColorLevel item = new ColorLevel();
            String[] strs = s.split("_");
            if (strs.length != 2) {
                return null;
            }

            // Integer.decode accepts decimal as well as "0x", "#" and leading-zero octal forms.
            try {
                item.color = Integer.decode(strs[0]);
            } catch (Exception e) { }
            // Swaps the low and high color bytes and drops the top byte: decoded 0x112233 becomes
            // 0x2200 | 0x330000 | 0x11 = 0x332211, and any alpha in bits 24 to 31 is lost.
            int value = item.color;
            item.color = (value & 0xFF00)
                    | ((value & 0x00FF) << 16)
                    | ((value & 0xFF0000) >> 16);

            try {
                item.level = Integer.parseInt(strs[1]);
            } catch (Exception e) { }
            // Level is clamped to 0..100, so "0x0_150" gives level 100 and "0x0_-5" gives level 0.
            if (item.level < 0) {
                item.level = 0;
            } else if (item.level > 100) {
                item.level = 100;
            }

            return item;
        }
    }
    /**
     * A template path with one or more color levels, parsed from
     * "path-color_level,color_level,...".
     */
    static public class Template {
        public String path;
        public List<ColorLevel> colors;

        /**
         * The first comma part must split on "-" into exactly two pieces with a nonempty path, so
         * a path that itself contains "-" is rejected. Later parts that fail ColorLevel.parse are
         * skipped; null is returned when no color survives. Example:
         * "blushA-0xFF0000_80,0x00FF00_40" gives path "blushA" and colors (0x0000FF, 80) and
         * (0x00FF00, 40).
         */
        public static Template parse(String s) {
            if (TextUtils.isEmpty(s)) {
                return null;
            }

            Template item = new Template();
            String[] colorsStr = s.split(",");

            String[] tmpStrs = colorsStr[0].split("-");
            if (tmpStrs.length != 2 || TextUtils.isEmpty(tmpStrs[0])) {
                return null;
            }
            item.path = tmpStrs[0];
            item.colors = new ArrayList<>();
            ColorLevel colorLevel = ColorLevel.parse(tmpStrs[1]);
            if (colorLevel != null) {
                item.colors.add(colorLevel);
            }
            for (int i = 1; i < colorsStr.length; ++i) {
                colorLevel = ColorLevel.parse(colorsStr[i]);
                if (colorLevel != null) {
                    item.colors.add(colorLevel);
                }
            }

            if (item.colors.size() > 0) {
                return item;
            }
            return null;
        }
    };
    /**
     * Result of parseFeatureInfo; a key missing from the map leaves its int field at 0 and its
     * reference field null.
     */
    static public class FeatureInfo {
        public int mDeblemish;
        public int mSkinSoften;
        public Template mBlush;
        public ColorLevel mFoundation;
        public Template mEyeShadow;
        public ColorLevel mLipstick;
        public int mLipGloss;
        public String mBand;
        public String mIconUrl;
    };
    /**
     * Returns null only for a null map; otherwise every known key is parsed independently, so one
     * bad value does not affect the others. The integer features become 0 when not numeric and,
     * unlike ColorLevel levels, are not clamped. Template and ColorLevel fields stay null when
     * their strings do not parse; brand and icon strings are copied as they are.
     */
    public static FeatureInfo parseFeatureInfo(HashMap<String, String> features) {
        if (features == null) {
            return null;
        }

        FeatureInfo featureInfo = new FeatureInfo();

        if (features.containsKey(FEATURE_Deblemish)) {
            String feature = features.get(FEATURE_Deblemish);
            try {
                featureInfo.mDeblemish = Integer.parseInt(feature);
            } catch (Exception e) {
                featureInfo.mDeblemish = 0;
            }
        }

        if (features.containsKey(FEATURE_SkinSoften)) {
            String feature = features.get(FEATURE_SkinSoften);
            try {
                featureInfo.mSkinSoften = Integer.parseInt(feature);
            } catch (Exception e) {
                featureInfo.mSkinSoften = 0;
            }
        }

        if (features.containsKey(FEATURE_Blush)) {
            String feature = features.get(FEATURE_Blush);
            featureInfo.mBlush = Template.parse(feature);
        }

        if (features.containsKey(FEATURE_Foundation)) {
            String feature = features.get(FEATURE_Foundation);
            featureInfo.mFoundation = ColorLevel.parse(feature);
        }

        if (features.containsKey(FEATURE_EyeShadow)) {
            String feature = features.get(FEATURE_EyeShadow);
            featureInfo.mEyeShadow = Template.parse(feature);
        }

        if (features.containsKey(FEATURE_Lipstick)) {
            String feature = features.get(FEATURE_Lipstick);
            featureInfo.mLipstick = ColorLevel.parse(feature);
        }

        if (features.containsKey(FEATURE_LipGloss)) {
            String feature = features.get(FEATURE_LipGloss);
            try {
                featureInfo.mLipGloss = Integer.parseInt(feature);
            } catch (Exception e) {
                featureInfo.mLipGloss = 0;
            }
        }

        if (features.containsKey(BAND)) {
            featureInfo.mBand = features.get(BAND);
        }

        if (features.containsKey(ICON_URL)) {
            featureInfo.mIconUrl = features.get(ICON_URL);
        }

        return featureInfo;
    }

    private long m_nativeDataObj;

    /**
     * The flawless-face object native code currently holds; m_setFlfParamObj is the newest
     * converted one. When the two differ a swap is pending, which updateParam2Native performs.
     * Both are read and written under this object's monitor.
     */
    private APLFlawlessFaceParam m_cacheFlfParamObj;
    private APLFlawlessFaceParam m_setFlfParamObj;

    /**
     * Returned by getMakeupOperationRecordSet; destroy clears it and sets it to null.
     */
    private APLMakeupOperationRecordSet m_operationRecordSet;

    /**
     * Created on the first queued conversion. With one worker thread, tasks run in submit order,
     * so the last change made is the last to publish its parameters.
     */
    private ExecutorService m_fixedConvertPool;

    /**
     * Volatile so a replaced reference is seen across threads; conversion tasks never read it
     * directly but work on a copy made when they are queued.
     */
    private volatile MakeupItemDictionary m_dictMakeupItems;

    /**
     * Item types stripped from every dictionary passed to replaceMakeupItems; set by
     * setExceptMakeupItems.
     */
    private Set<APLMakeupItemType> m_exceptFeatures;

    /**
     * Style of the set last applied by replaceMakeupItems. Any single-item change resets it to
     * null, so parseStyle with cached items can skip a repeated style only while the set is
     * untouched.
     */
    private APLMakeupAppProvide.APLStyleIdentity m_usingStyleId;

    /**
     * True when the last change touched a face-shape type or the new set holds a valid one; read
     * at queue time to decide whether the conversion is counted in paramsReady. waitEnd clears it.
     */
    private boolean needWait;
    /**
     * Number of counted conversions still running; parameters are ready when it is zero or less.
     */
    private AtomicInteger paramsReady = new AtomicInteger();
    /**
     * Bumped when the whole set is cleared, so conversions queued before that publish nothing.
     */
    private final AtomicInteger m_convertGeneration = new AtomicInteger();

    /**
     * These parameter objects are final and each serves as its own lock: conversion tasks publish
     * into them and the getters copy out of them, so neither side replaces the object another
     * thread holds.
     */
    private final LiveGLAlgThread.FP3DParameter m_fp3dParameterRef;
    private final APLRealHairParameter m_rhHairParamObj;
    private final APL2DStickerParam m_2dStickerParamObj;

    /**
     * Notified after each change to the item set; its needWaitParamsReady also decides whether a
     * conversion is counted as pending. May be null.
     */
    public MakeupParamsChangedListener m_listerParamsChanged;

    public volatile boolean m_bRHTexOrImgBuffer;

    // 3D makeup parameters for freckle, dimple and beauty spot
    private final LiveGLAlgThread.FP3DParameter mFreckleParameterRef;
    private final LiveGLAlgThread.FP3DParameter mDimpleRef;
    private final LiveGLAlgThread.FP3DParameter mBeautySpotRef;

    /**
     * Native data is initialised first from engineObjData; the parameter objects start empty and
     * are only ever cleared or filled in place afterwards.
     */
    public FlawlessParams(int engineObjData) {
        objInit(engineObjData);

        m_cacheFlfParamObj = null;
        m_setFlfParamObj = null;

        m_operationRecordSet = new APLMakeupOperationRecordSet();

        m_fp3dParameterRef = new LiveGLAlgThread.FP3DParameter();
        m_rhHairParamObj = new APLRealHairParameter();
        m_2dStickerParamObj = new APL2DStickerParam();

        m_listerParamsChanged = null;
        m_bRHTexOrImgBuffer = true;

        mFreckleParameterRef = new LiveGLAlgThread.FP3DParameter();
        mDimpleRef = new LiveGLAlgThread.FP3DParameter();
        mBeautySpotRef = new LiveGLAlgThread.FP3DParameter();
    }

    @Override
    protected void finalize() {
        destroy();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private native void objInit(int engineObjData);

    private native void objFree();

    /**
     * Returns true when native code accepted the object; updateParam2Native moves the cache only
     * on true.
     */
    private native boolean swapParamObj(APLFlawlessFaceParam newParamObj);

    private native void savePrevInfo();

    /**
     * Replaces the pending object. The previous pending one has its user data cleared only when it
     * is not the object native code holds, since that one stays in use until the next successful
     * swap.
     */
    private synchronized void setFlfParam(APLFlawlessFaceParam newParamObj) {
        if (null != m_setFlfParamObj && m_setFlfParamObj != m_cacheFlfParamObj) {
            m_setFlfParamObj.clearUserDataMember();
        }
        m_setFlfParamObj = newParamObj;
    }

    /**
     * Resolves the material and object paths for the parameter's model name, loads them through
     * the activity's asset manager and tags the result with model and template names. Returns null
     * when there is no provider, no parameter, no context, or loading fails. With an empty or null
     * model name every coords material has its vertices cleaned; otherwise materials are filled
     * from a shared cached template keyed by model, template name and item tag.
     */
    private static FPaint3DStickerRes createFP3DResObject(APLFaceShapeParameter fp3dParamter) {

        APLMakeupAppProvide.APLResContentProvider resContentProvider = APLMakeupConfig.sharedInstance().resContentProvider;

        FPaint3DStickerRes fp3dResObj = null;

        if (resContentProvider != null && fp3dParamter != null) {
            String fp3dResPath = resContentProvider.getStickerResPathBy(APLMakeupAppProvide.APLResPathType.APLResPathType_FP3D_Material, fp3dParamter.getModelName());
            String fp3dResObjPath = resContentProvider.getStickerResPathBy(APLMakeupAppProvide.APLResPathType.APLResPathType_FP3D_Object, fp3dParamter.getModelName());

            Context context = resContentProvider.getActivityContext();
            if (context != null) {
                fp3dResObj = FPaint3DStickerRes.createWith(context.getAssets(), fp3dResPath, fp3dResObjPath);
                if (fp3dResObj != null) {
                    fp3dResObj.setUidString(fp3dParamter.getModelName(), fp3dParamter.getTemplateName());
                }
            }

            if (fp3dResObj != null && (fp3dParamter.getModelName() == null || fp3dParamter.getModelName().length() < 1)) {
                int coordsMtlObjsNum = fp3dResObj.getCoordsMtlObjsNum();
                for (int i = 0; i < coordsMtlObjsNum; ++i) {
                    FPaint3DCoordsMaterial coordsMtlObj = fp3dResObj.getCoordsMtlObjsByIndex(i);
                    if (coordsMtlObj != null) {
                        coordsMtlObj.cleanVertex();
                    }
                }
            }

            else if (fp3dResObj != null && fp3dResObj.getCoordsMtlObjsNum() > 0) {
                int coordsMtlObjsNum = fp3dResObj.getCoordsMtlObjsNum();
                // Material names are collected so the cache can load only the images this resource
                // needs.
                ArrayList<String> coordMtlsNameList = new ArrayList<String>();
                for (int i = 0; i < coordsMtlObjsNum; ++i) {
                    FPaint3DCoordsMaterial coordsMtlObj = fp3dResObj.getCoordsMtlObjsByIndex(i);
                    if (coordsMtlObj != null) {
                        coordMtlsNameList.add(coordsMtlObj.getMtlName());
                    }
                }

                if (coordMtlsNameList.size() > 0) {
                    APLProcessParamDataCache paramDataCache = APLProcessParamDataCache.sharedInstance();

                    String templateIdentity = fp3dParamter.getTemplateName();
                    String tag = fp3dParamter.getItemTag();

                    APLLRUCacheObject.APLLRUCacheItemFp3dMtlTemplate fp3dMtlTemplate = paramDataCache.loadFp3dMtlTemplateDataBy(fp3dParamter.getModelName(), templateIdentity, tag, coordMtlsNameList);
                    if (fp3dMtlTemplate != null) {
                        for (int i = 0; i < coordsMtlObjsNum; ++i) {
                            FPaint3DCoordsMaterial coordsMtlObj = fp3dResObj.getCoordsMtlObjsByIndex(i);
                            // Only materials without raw data get the cached image, so images
                            // already loaded with the resource are kept; the cube-texture flag is
                            // set only when the template marks that material name.
                            if (coordsMtlObj != null && coordsMtlObj.getMtlRawData() == null) {
                                RawImage rawImage = fp3dMtlTemplate.getMtlImg(coordsMtlObj.getMtlName());
                                if (rawImage != null) {
                                    coordsMtlObj.setMtlImgData(rawImage);

                                    if (fp3dMtlTemplate.isAsCubeTex(coordsMtlObj.getMtlName())) {
                                        coordsMtlObj.asCubeTex(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return fp3dResObj;
    }

    /**
     * Queues one conversion of the current item set and returns at once; the task publishes every
     * parameter object and then reports true to the consumer.
     */
    private void threadUpdateMakeupParam(final APLConsumer<Boolean> consumer, final boolean isRHSItem) {

        // Snapshot taken on the caller's thread, so later edits to m_dictMakeupItems do not affect
        // this task; the task clears the copy when done.
        final MakeupItemDictionary cpyForVideo = new MakeupItemDictionary(m_dictMakeupItems);
        // Captured now and compared before each publication; replaceMakeupItems with a null set
        // bumps it, so results from earlier tasks are dropped.
        final int generation = m_convertGeneration.get();

        // The flawless-face result is stored through this reference; if it has been cleared the
        // result is discarded.
        final WeakReference<FlawlessParams> wrObj = new WeakReference<FlawlessParams>(this);

        // destroy shuts the executor down and nulls it, so a change after destroy creates a fresh
        // one.
        if (null == m_fixedConvertPool) {
            m_fixedConvertPool = Executors.newSingleThreadScheduledExecutor();
        }
        // A conversion counts as pending only when the listener asks to wait and the last change
        // touched a face-shape type. The task below decrements the counter only when it was
        // counted here. A non-positive count is reset to 1, not incremented, so one pending
        // task still reads as not ready.
        final boolean isCounted = m_listerParamsChanged != null && needWait && m_listerParamsChanged.needWaitParamsReady();
        if(isCounted) {
            // Example: count 0, first counted change sets 1; a second counted change while it runs
            // makes 2; after both tasks decrement it is 0 and isParamsReady turns true.
            if (paramsReady.get() <= 0) {
                paramsReady.set(1);
            } else {
                paramsReady.getAndIncrement();
            }
        }
        m_fixedConvertPool.submit(() -> {
            // The heavy conversion runs on the worker thread, outside any lock.
            APLFlawlessFaceParam flawlessFaceParam = APLProcessStepFlawlessFace.convertFlawlessFaceParam(cpyForVideo, cpyForVideo, true);
            FlawlessParams tarObj = wrObj.get();
            if (null != tarObj) {
                // Same monitor as setFlfParam. Since replaceMakeupItems bumps the generation
                // before calling setFlfParam(null), either this task sees the new generation and
                // skips, or its store is overwritten by that null, so the clear always wins.
                synchronized (tarObj) {
                    if (generation == m_convertGeneration.get()) {
                        tarObj.setFlfParam(flawlessFaceParam);
                    }
                }
            }

            // Resources are loaded before taking the lock, so readers of m_fp3dParameterRef are
            // not blocked by asset loading; only the publication is locked.
            APLFaceShapeParameter faceShapeParam = APLMakeupItemConverter.convertFaceShapeParameter(cpyForVideo);
            FPaint3DStickerRes fp3dResObj = null;
            if (faceShapeParam != null) {
                fp3dResObj = createFP3DResObject(faceShapeParam);
            }

            synchronized (m_fp3dParameterRef) {
                if (generation != m_convertGeneration.get()) {
                    // The whole set was cleared after this conversion was queued.
                } else if (faceShapeParam != null) {
                    // For face shape the template image and intensity are published even when
                    // resource creation returned null.
                    m_fp3dParameterRef.setBy(faceShapeParam.getTemplateImg(), faceShapeParam.getIntensity(), fp3dResObj);
                } else {
                    m_fp3dParameterRef.clear();
                }
            }

            // The three 3D makeup types are converted one by one, each published into its own
            // field under its own lock.
            for (APLMakeupItemType type : new ArrayList<APLMakeupItemType>() {{
                add(APLMakeupItemType.APLMakeupItemType_Freckle);
                add(APLMakeupItemType.APLMakeupItemType_Dimple);
                add(APLMakeupItemType.APLMakeupItemType_BeautySpot);
            }}) {
                APLFaceShapeParameter shapeParamter = APLMakeupItemConverter.convert3DMakeupParameter(cpyForVideo, type);
                FPaint3DStickerRes stickerRes = null;

                if (shapeParamter != null) {
                    stickerRes = createFP3DResObject(shapeParamter);
                }

                // Unlike face shape, these fields are cleared whenever the sticker resource is
                // null, even if a shape parameter was converted.
                switch (type) {
                    case APLMakeupItemType_Freckle:
                        synchronized (mFreckleParameterRef) {
                            if (generation != m_convertGeneration.get()) {
                                // Leaves the switch without publishing; the lock is released on
                                // exit from the synchronized block.
                                break;
                            }
                            if (stickerRes != null) {
                                mFreckleParameterRef.setBy(shapeParamter.getTemplateImg(), shapeParamter.getIntensity(), stickerRes);
                            } else {
                                mFreckleParameterRef.clear();
                            }
                        }
                        break;
                    case APLMakeupItemType_Dimple:
                        synchronized (mDimpleRef) {
                            if (generation != m_convertGeneration.get()) {
                                break;
                            }
                            if (stickerRes != null) {
                                mDimpleRef.setBy(shapeParamter.getTemplateImg(), shapeParamter.getIntensity(), stickerRes);
                            } else {
                                mDimpleRef.clear();
                            }
                        }
                        break;
                    case APLMakeupItemType_BeautySpot:
                        synchronized (mBeautySpotRef) {
                            if (generation != m_convertGeneration.get()) {
                                break;
                            }
                            if (stickerRes != null) {
                                mBeautySpotRef.setBy(shapeParamter.getTemplateImg(), shapeParamter.getIntensity(), stickerRes);
                            } else {
                                mBeautySpotRef.clear();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            APLRealHairParameter realHairParam = APLMakeupItemConverter.convertRealHairParameter(cpyForVideo);
            synchronized (m_rhHairParamObj) {
                if (generation != m_convertGeneration.get()) {
                    // The whole set was cleared after this conversion was queued.
                } else if (null != realHairParam) {
                    // Copied only when different, so readers of an unchanged parameter see no
                    // churn; the object itself is never replaced.
                    if (! APLMakeupItem.whetherSameObject(m_rhHairParamObj, realHairParam)) {
                        m_rhHairParamObj.copyFrom(realHairParam);
                    }
                } else {
                    m_rhHairParamObj.clear();
                }
            }

            // Same publish-or-clear rule as real hair, under the sticker object's lock.
            APL2DStickerParam stickerParam = APLMakeupItemConverter.convert2DStickerParamter(cpyForVideo);
            synchronized (m_2dStickerParamObj) {
                if (generation != m_convertGeneration.get()) {
                    // The whole set was cleared after this conversion was queued.
                } else if (null != stickerParam) {
                    if (! APLMakeupItem.whetherSameObject(m_2dStickerParamObj, stickerParam)) {
                        m_2dStickerParamObj.copyFrom(stickerParam);
                    }
                } else {
                    m_2dStickerParamObj.clear();
                }
            }

            wrObj.clear();

            cpyForVideo.clear();
            // Decrements only when this task was counted at queue time, keeping the counter
            // balanced.
            if (isCounted) {
                paramsReady.getAndDecrement();
            }
            // The consumer receives true even when a newer generation made the task skip every
            // publication.
            if (consumer != null) {
                consumer.accept(true);
            }
        });
    }

    /**
     * True only for a hair item of the real-hair type whose color is normal and whose color type
     * is normal; null and other types give false. Decides whether the hair entry is exposed by
     * getMakeupItemByItemType and whether the same-item check is skipped.
     */
    private static boolean isValidRealHairItem(APLMakeupItem makeupItem)
    {
        boolean isSupportRH = false;
        if (null != makeupItem && makeupItem.itemType() == APLMakeupItemType.APLMakeupItemType_Hair) {
            APLMakeupHairItem hairItem = (APLMakeupHairItem)makeupItem;
            if (APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair == hairItem.getHairType()
                    && hairItem.isNormalColor()
                    && APLHairColor.APLHairColorType.APLHairColorType_Normal == hairItem.getHairColor().colorType()) {
                isSupportRH = true;
            }
        }
        return isSupportRH;
    }

    /**
     * Runs on the caller's thread right after queuing, so the converted parameters may not be
     * published yet when the listener fires.
     */
    private void notifyParamsChanged() {
        if (null != m_listerParamsChanged) {
            m_listerParamsChanged.callaVelParamsChanged();
        }
    }

    /**
     * The argument is only checked for null; the items are read from m_dictMakeupItems through
     * getMakeupItemByItemType, and both callers assign that field to the same dictionary first.
     * True when any of the four face-shape types holds valid parameters.
     */
    private boolean hasFaceShape(MakeupItemDictionary makeupItemDictionary) {
        if (makeupItemDictionary == null) {
            return false;
        }
        APLMakeupItem itemFreckle = getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Freckle);
        if (itemFreckle != null && itemFreckle.isValidParam()) {
            return true;
        }
        APLMakeupItem itemDimple = getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_Dimple);
        if (itemDimple != null && itemDimple.isValidParam()) {
            return true;
        }
        APLMakeupItem itemBeautySpot = getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_BeautySpot);
        if (itemBeautySpot != null && itemBeautySpot.isValidParam()) {
            return true;
        }
        APLMakeupItem itemShape = getMakeupItemByItemType(APLMakeupItemType.APLMakeupItemType_FaceShape);
        if (itemShape != null && itemShape.isValidParam()) {
            return true;
        }
        return false;
    }

    /**
     * True when no counted conversion is pending; a count below zero also reads as ready.
     */
    public boolean isParamsReady() {
        return paramsReady.get() <= 0;
    }

    /**
     * Type-only check used by the single-item setters: true for freckle, dimple, beauty spot and
     * face shape, whatever the item's parameters.
     */
    private boolean hasFaceShape(APLMakeupItemType type) {
        if (APLMakeupItemType.APLMakeupItemType_Freckle == type
                || APLMakeupItemType.APLMakeupItemType_Dimple == type
                || APLMakeupItemType.APLMakeupItemType_BeautySpot == type
                || APLMakeupItemType.APLMakeupItemType_FaceShape == type) {
            return true;
        }
        return false;
    }

    /**
     * Forgets the object native code holds without clearing its user data, so the next
     * updateParam2Native swaps again whenever a pending object exists.
     */
    public synchronized void clearCacheMakeupParam() {
        if ( null != m_cacheFlfParamObj ) {
            m_cacheFlfParamObj = null;
        }
    }

    /**
     * Stops notifications first, frees native data, then drops Java state; the finally block
     * empties all six parameter objects even if an earlier step threw. shutdownNow interrupts a
     * running conversion and discards queued ones. After this, getMakeupOperationRecordSet returns
     * null.
     */
    public void destroy() {
        try {
            m_listerParamsChanged = null;
            m_usingStyleId = null;

            objFree();

            if (null != m_cacheFlfParamObj) {
                m_cacheFlfParamObj.clearUserDataMember();
                m_cacheFlfParamObj = null;
            }

            if (null != m_setFlfParamObj) {
                m_setFlfParamObj.clearUserDataMember();
                m_setFlfParamObj = null;
            }

            if ( null != m_exceptFeatures ) {
                m_exceptFeatures.clear();
                m_exceptFeatures = null;
            }

            if (null != m_fixedConvertPool) {
                m_fixedConvertPool.shutdownNow();
                m_fixedConvertPool = null;
            }

            if (null != m_dictMakeupItems) {
                m_dictMakeupItems.clear();
                m_dictMakeupItems = null;
            }

            if (null != m_operationRecordSet) {
                m_operationRecordSet.clear();
                m_operationRecordSet = null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            m_fp3dParameterRef.clear();
            m_rhHairParamObj.clear();
            m_2dStickerParamObj.clear();

            mFreckleParameterRef.clear();
            mDimpleRef.clear();
            mBeautySpotRef.clear();
        }
    }

    /**
     * Pushes the pending flawless-face object to native code when it differs from the held one. On
     * success the old held object's user data is cleared and the pending object becomes the held
     * one; on failure nothing changes and the next call retries. Example: after a clear, pending
     * is null and held is X, so null is swapped in and X is cleared.
     */
    public synchronized boolean updateParam2Native() {
        boolean isChanged = false;
        if (m_cacheFlfParamObj != m_setFlfParamObj) {
            if (swapParamObj(m_setFlfParamObj)) {
                isChanged = true;
                if (null != m_cacheFlfParamObj) {
                    m_cacheFlfParamObj.clearUserDataMember();
                }
                m_cacheFlfParamObj = m_setFlfParamObj;
            }
        }

        return isChanged;
    }

    /**
     * Template path of the published 2D sticker, read under the sticker object's lock.
     */
    public synchronized String get2dSticherParam() {
        synchronized (m_2dStickerParamObj) {
            return m_2dStickerParamObj.getTemplatePath();
        }
    }

    /**
     * Replaces a real-hair item with a clone whose color is cleared, or with a default color item
     * when it had none. Only the dictionary changes: no conversion is queued and the listener is
     * not notified, so published real-hair parameters stay until the next change.
     */
    public void clearRealHairColor()
    {
        if (null == m_dictMakeupItems) {
            return;
        }

        APLMakeupHairItem hairItem = (APLMakeupHairItem)m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
        if (null != hairItem && APLItemsEditSessionInterface.APLMakeupHairType.APLMakeupHairType_RealHair == hairItem.hairType()) {
            APLMakeupColorParamHairItemImpl colorParamItem = hairItem.colorParamItem();
            colorParamItem = (null != colorParamItem) ? colorParamItem.cloneWithClearColor() : APLMakeupColorParamHairItemImpl.createSelfDefault();
            hairItem = hairItem.cloneWithReplaceColorParamItem(colorParamItem, null);
            m_dictMakeupItems.put(APLMakeupItemType.APLMakeupItemType_Hair, hairItem);
        }
    }

    /**
     * Returns a new dictionary so callers can edit it without touching the live set; null when no
     * set exists.
     */
    public MakeupItemDictionary cloneCurMakeupItems() {
        if (null == m_dictMakeupItems) {
            return null;
        }

        return new MakeupItemDictionary(m_dictMakeupItems);
    }

    public APLMakeupAppProvide.APLStyleIdentity currentStyleIdentity() {
        return m_usingStyleId;
    }

    /**
     * Live sessions report true and supply no wig points, sample wig info or sticker rects.
     */
    @Override
    public boolean isLiveOrPhoto() {
        return true;
    }

    @Override
    public int[] getCurWigEngineControlPts() {
        return null;
    }

    @Override
    public APLWigControlPointsInfo getSamplePhotoWigControlPointsInfoByWigTemplateIdentity(String itemTag) {
        return null;
    }

    @Override
    public ArrayList<RectF> getStickTemplateIdentityRects() {
        return null;
    }

    /**
     * A hair entry is returned only when the stored hair item is a valid real-hair item; other
     * types are returned as stored. Null when no set exists.
     */
    @Override
    public APLMakeupItem getMakeupItemByItemType(APLMakeupItemType itemType) {
        if (null == m_dictMakeupItems) {
            return null;
        }

        APLMakeupItem hairItem = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
        APLMakeupItem resultItem;
        if (itemType == APLMakeupItemType.APLMakeupItemType_Hair) {
            if (isValidRealHairItem(hairItem)) {
                resultItem = m_dictMakeupItems.get(itemType);
            } else {
                resultItem = null;
            }
        } else {
            resultItem = m_dictMakeupItems.get(itemType);
        }

        return resultItem;
    }

    @Override
    public boolean setMakeupItem(APLMakeupItem item, APLMakeupItemType itemType, boolean bChkSameItem) {
        // Same as the consumer overload with no consumer.
        return setMakeupItem(item, itemType, null, bChkSameItem);
    }

    @Override
    public boolean setMakeupItem(APLMakeupItem item, APLMakeupItemType itemType, APLConsumer<Boolean> consumer, boolean bChkSameItem) {
        APLMakeupItem itemTarget = null;
        if (null != m_dictMakeupItems && bChkSameItem) {
            APLMakeupItem hairItem = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
            boolean enableRealHairItem = isValidRealHairItem(hairItem);
            if (enableRealHairItem && ! isValidRealHairItem(item)) {
                bChkSameItem = false;
            }

            itemTarget = (bChkSameItem) ? m_dictMakeupItems.get(itemType) : null;
        }

        boolean isSetSuccess = item != null
                && (! bChkSameItem || ! APLMakeupItem.whetherSameObject(item, itemTarget));
        if (isSetSuccess) {
            if (null == m_dictMakeupItems) {
                m_dictMakeupItems = new MakeupItemDictionary();
            }

            m_usingStyleId = null;

            m_dictMakeupItems.pushAndAdjustExclusiveItem(item, itemType);

            needWait = hasFaceShape(itemType);

            boolean isRHSItem = isValidRealHairItem(item);
            threadUpdateMakeupParam(consumer, isRHSItem);
            notifyParamsChanged();
        } else if (consumer != null) {
            consumer.accept(false);
        }

        return isSetSuccess;
    }

    @Override
    public boolean setMakeupItems(ArrayList<APLMakeupItem> itemList,
                                  ArrayList<APLMakeupItemType> itemTypeList,
                                  boolean bChkSameItem) {
        // Items and types are paired by index, so itemTypeList must be at least as long as
        // itemList.
        int index = -1;
        boolean isSucceed = false;
        APLMakeupItem hairItem = null;
        for (APLMakeupItem makeupItem : itemList) {
            ++index;
            APLMakeupItemType itemType = itemTypeList.get(index);

            APLMakeupItem itemTarget = null;
            if (null != m_dictMakeupItems && bChkSameItem) {
                APLMakeupItem curHairItem = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair);
                boolean enableRealHairItem = isValidRealHairItem(curHairItem);
                // Once the same-item check is turned off it stays off for the rest of the list.
                if (enableRealHairItem && ! isValidRealHairItem(makeupItem)) {
                    bChkSameItem = false;
                    hairItem = curHairItem;
                }

                itemTarget = (bChkSameItem) ? m_dictMakeupItems.get(itemType) : null;
            }

            if (makeupItem != null && (! bChkSameItem
                    || ! APLMakeupItem.whetherSameObject(makeupItem, itemTarget))) {
                if (null == m_dictMakeupItems) {
                    m_dictMakeupItems = new MakeupItemDictionary();
                }

                m_usingStyleId = null;

                m_dictMakeupItems.pushAndAdjustExclusiveItem(makeupItem, itemType);

                // Overwritten per accepted item, so only the last accepted item's type decides
                // whether the batch conversion is counted.
                needWait = hasFaceShape(itemType);

                isSucceed = true;
            }
        }

        // One conversion covers the whole batch, queued only when at least one item was accepted.
        if (isSucceed) {
            threadUpdateMakeupParam(null, isValidRealHairItem(hairItem));
            notifyParamsChanged();
        }
        return isSucceed;
    }

    /**
     * Returns the live dictionary, not a copy; edits through it are converted only on the next
     * change.
     */
    public MakeupItemDictionary getCurMakeupItems() {
        return m_dictMakeupItems;
    }

    @Override
    public APLMakeupOperationRecordSet getMakeupOperationRecordSet() {
        return m_operationRecordSet;
    }

    /**
     * Later conversions are not counted as pending; those already counted still are.
     */
    public void waitEnd() {
        needWait = false;
    }

    /**
     * Returns the readiness after polling, which can still be false if the pending conversion has
     * not finished.
     */
    public boolean waitParams() {
        if(! isParamsReady()) {
            // poll until the pending parameter conversion has finished
            Waiter.pollUntil((t) -> {
                return isParamsReady();
            }, 1000L);
        }
        return isParamsReady();
    }

    /**
     * Waits first so the answer reflects the latest counted conversion; types other than the four
     * 3D ones give false.
     */
    public boolean isDo3DMakeup(APLMakeupItemType itemType) {
        waitParams();
        switch (itemType) {
            case APLMakeupItemType_FaceShape: {
                synchronized (m_fp3dParameterRef) {
                    return m_fp3dParameterRef.hasValidImage();
                }
            }
            case APLMakeupItemType_Freckle: {
                synchronized (mFreckleParameterRef) {
                    return mFreckleParameterRef.hasValidImage();
                }
            }
            case APLMakeupItemType_Dimple: {
                synchronized (mDimpleRef) {
                    return mDimpleRef.hasValidImage();
                }
            }
            case APLMakeupItemType_BeautySpot: {
                synchronized (mBeautySpotRef) {
                    return mBeautySpotRef.hasValidImage();
                }
            }
            default:
                return false;
        }
    }

    /**
     * True when any stored item has valid parameters; the dictionary is read directly, so a hair
     * item counts even when it is not real hair.
     */
    public boolean isDoMakeup() {
        if (null == m_dictMakeupItems) {
            return false;
        }

        for (Map.Entry<APLMakeupItemType, APLMakeupItem> entry : m_dictMakeupItems.entrySet()) {
            if (null == entry.getValue()) {
                continue;
            }
            APLMakeupItem makeupItem = entry.getValue();
            if (null != makeupItem && makeupItem.isValidParam()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reflects the latest converted object, not whether native code has swapped it in yet.
     */
    public synchronized boolean isDoFlawlessFace() {
        return null != m_setFlfParamObj;
    }

    /**
     * Copies into the caller's object under the source's lock, so the caller gets a consistent
     * snapshot; other types leave it unchanged.
     */
    public void get3DMakeupParam(LiveGLAlgThread.FP3DParameter fp3DParameter, APLMakeupItemType itemType) {
        switch (itemType) {
            case APLMakeupItemType_FaceShape: {
                synchronized (m_fp3dParameterRef) {
                    fp3DParameter.copyFrom(m_fp3dParameterRef);
                }
                break;
            }
            case APLMakeupItemType_Freckle: {
                synchronized (mFreckleParameterRef) {
                    fp3DParameter.copyFrom(mFreckleParameterRef);
                }
                break;
            }
            case APLMakeupItemType_Dimple: {
                synchronized (mDimpleRef) {
                    fp3DParameter.copyFrom(mDimpleRef);
                }
                break;
            }
            case APLMakeupItemType_BeautySpot: {
                synchronized (mBeautySpotRef) {
                    fp3DParameter.copyFrom(mBeautySpotRef);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True when the stored contour item is valid for either of its two parameter sets; the stored
     * item must be an APLTwiceMultiTemplateColorImpl or the cast throws.
     */
    public boolean isDoContour() {
        boolean isDoContour = false;

        if (null != m_dictMakeupItems) {
            APLMakeupItem apl_Contour = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Contour);

            if ((null != apl_Contour) && (((APLTwiceMultiTemplateColorImpl)apl_Contour).isValidItemParam(true) || ((APLTwiceMultiTemplateColorImpl)apl_Contour).isValidItemParam(false))) {
                isDoContour = true;
            }
        }

        return isDoContour;
    }

    /**
     * The stored contour item cast to its two-template type, or null when the dictionary holds
     * none.
     */
    public APLTwiceMultiTemplateColorImpl getContourItem() {
        return (APLTwiceMultiTemplateColorImpl)m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Contour);
    }

    /**
     * Same rule as isDoContour, for the eye-color concealer entry.
     */
    public boolean isDoConcealer() {
        boolean isDoConcealer = false;

        if (null != m_dictMakeupItems) {
            APLMakeupItem apl_Concealer = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer);

            if ((null != apl_Concealer) && (((APLTwiceMultiTemplateColorImpl)apl_Concealer).isValidItemParam(true) || ((APLTwiceMultiTemplateColorImpl)apl_Concealer).isValidItemParam(false))) {
                isDoConcealer = true;
            }
        }

        return isDoConcealer;
    }


    /**
     * The stored concealer item, or null when the dictionary holds none.
     */
    public APLTwiceMultiTemplateColorImpl getConcealerItem() {
        return (APLTwiceMultiTemplateColorImpl)m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_EyecolorConcealer);
    }

    /**
     * Same rule as isDoContour, for the bronzer entry.
     */
    public boolean isDoBronzer() {
        boolean isDoBronzer = false;

        if (null != m_dictMakeupItems) {
                APLMakeupItem apl_Bronzer = m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Bronzer);

                if ((null != apl_Bronzer) && (((APLTwiceMultiTemplateColorImpl)apl_Bronzer).isValidItemParam(true) || ((APLTwiceMultiTemplateColorImpl)apl_Bronzer).isValidItemParam(false))) {
                    isDoBronzer = true;
                }
            }

        return isDoBronzer;
    }

    /**
     * The stored bronzer item, or null when the dictionary holds none.
     */
    public APLTwiceMultiTemplateColorImpl getBronzerItem() {
        return (APLTwiceMultiTemplateColorImpl)m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Bronzer);
    }

    /**
     * Same copy as get3DMakeupParam with the face-shape type.
     */
    public void getFP3DParams(LiveGLAlgThread.FP3DParameter fp3DParameter) {
        synchronized (m_fp3dParameterRef) {
            fp3DParameter.copyFrom(m_fp3dParameterRef);
        }
    }

    /**
     * True when the published 2D sticker has a nonempty template path.
     */
    public synchronized boolean isDo2DSticker() {
        return null != m_2dStickerParamObj && ! TextUtils.isEmpty(m_2dStickerParamObj.getTemplatePath());
    }

    /**
     * True when the published face-shape parameter holds a valid image.
     */
    public boolean isDoFPaint3D() {
        synchronized (m_fp3dParameterRef) {
            return m_fp3dParameterRef.hasValidImage();
        }
    }

    /**
     * Copies the published real-hair parameter into the caller's object under its lock.
     */
    public void getRealHairParams(APLRealHairParameter rhHairParam) {
        synchronized (m_rhHairParamObj) {
            rhHairParam.copyFrom(m_rhHairParamObj);

        }
    }

    /**
     * Real hair counts as active when the published parameter carries a color image.
     */
    public boolean isDoRealHair() {
        synchronized (m_rhHairParamObj) {
            return m_rhHairParamObj.colorImage != null;
        }

    }

    /**
     * Adopts the given dictionary without copying it, with no excluded types removed and the style
     * identity left unchanged; the generation is not bumped.
     */
    public void setMakeupItems(MakeupItemDictionary makeupItems) {
        m_dictMakeupItems = makeupItems;
        needWait = hasFaceShape(m_dictMakeupItems);
        threadUpdateMakeupParam(null, isValidRealHairItem(makeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair)));
        notifyParamsChanged();
    }

    /**
     * Delegates to native savePrevInfo.
     */
    public void savePrevParameter() {
        savePrevInfo();
    }

    /**
     * Replaces the excluded types; null leaves the set empty. The set applies only to later
     * replaceMakeupItems calls.
     */
    public void setExceptMakeupItems(ArrayList<APLMakeupItemType> exceptMakeupItems) {
        if (m_exceptFeatures != null) {
            m_exceptFeatures.clear();
        }
        if (exceptMakeupItems == null) {
            return;
        }
        if (m_exceptFeatures == null) {
            m_exceptFeatures = new HashSet<>();
        }
        for (APLMakeupItemType item : exceptMakeupItems) {
            m_exceptFeatures.add(item);
        }
    }

    /**
     * The old dictionary is cleared in place before the new one is copied, so the argument must
     * not be that same object or it arrives empty; cloneCurMakeupItems gives a safe copy.
     */
    public void replaceMakeupItems(MakeupItemDictionary makeupItems,
                                   APLMakeupAppProvide.APLStyleIdentity style,
                                   APLConsumer<Boolean> consumer) {
        if (null != m_dictMakeupItems) {
            m_dictMakeupItems.clear();
        }

        if (null == makeupItems) {
            // The generation is bumped before anything is cleared, so any queued conversion drops
            // its results instead of republishing the old set.
            m_convertGeneration.incrementAndGet();
            m_usingStyleId = null;

            m_dictMakeupItems = null;

            setFlfParam(null);

            synchronized (m_fp3dParameterRef) {
                m_fp3dParameterRef.clear();
            }
            synchronized (mFreckleParameterRef) {
                mFreckleParameterRef.clear();
            }
            synchronized (mDimpleRef) {
                mDimpleRef.clear();
            }
            synchronized (mBeautySpotRef) {
                mBeautySpotRef.clear();
            }
            synchronized (m_rhHairParamObj) {
                m_rhHairParamObj.clear();
            }
            synchronized (m_2dStickerParamObj) {
                m_2dStickerParamObj.clear();
            }

            // No conversion runs for a cleared set, so the consumer is answered false here.
            APLConsumer.consumerCheck(consumer, false);

        } else {
            m_usingStyleId = style;

            // Copied, then the excluded types and three fixed types are removed before conversion.
            m_dictMakeupItems = new MakeupItemDictionary(makeupItems);
            if ( null != m_exceptFeatures && m_exceptFeatures.size() > 0 ) {
                for (APLMakeupItemType type : m_exceptFeatures) {
                    m_dictMakeupItems.remove(type);
                }
            }
            m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_FacePaint2);
            m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_ImgFreckle);
            m_dictMakeupItems.remove(APLMakeupItemType.APLMakeupItemType_ImgBeautySpot);

            boolean isRHSItem = isValidRealHairItem(m_dictMakeupItems.get(APLMakeupItemType.APLMakeupItemType_Hair));

            needWait = hasFaceShape(m_dictMakeupItems);

            // Without a generation bump, this conversion publishes over the previous results; the
            // task reports to the consumer.
            threadUpdateMakeupParam(consumer, isRHSItem);
        }
        // Fires in both branches, including when the set was cleared.
        notifyParamsChanged();
    }

    /**
     * With raw parameter data the style is always parsed. With only an identity and cached items,
     * an identity equal to the current style is skipped and the consumer gets false. With neither,
     * the dictionary stays null and replaceMakeupItems clears the whole set.
     */
    public void parseStyle(MakeupData style, APLConsumer<Boolean> consumer) {
        APLMakeupAppProvide.APLStyleIdentity identity = style.styleIdentity;
        boolean needSet = true;
        MakeupItemDictionary makeupItemDictionary = null;
        if (style.paramData != null) {
            makeupItemDictionary = APLStyleParamItemMgr.sharedInstance().parseStyle(style.paramData);
        } else if (identity != null) {
            needSet = style.cacheItems ? !APLMakeupItem.whetherSameObject(identity, m_usingStyleId) :
                    true;
            if (needSet) {
                makeupItemDictionary = APLStyleParamItemMgr.sharedInstance()
                        .parseStyle(identity,
                                style.cacheItems);
            }
        }
        // Each type with a positive source intensity s is cloned with factor 1 + s * (intensity -
        // base) / base; other types keep their items. Example: base 50, intensity 75, s 0.8 gives
        // 1 + 0.8 * 25 / 50 = 1.4. The loop reads the original dictionary and writes into the
        // copy.
        if (makeupItemDictionary != null && style.intensity != style.baseIntensity) { // Base Intensity
            MakeupItemDictionary dic = new MakeupItemDictionary(makeupItemDictionary);
            for (APLMakeupItemType type : makeupItemDictionary.keySet()) {
                float sourceIntensity = APLMakeupConfig.sharedInstance()
                        .calcStyleIntensityByFeatures(type);
                if (sourceIntensity <= 0) {
                    continue;
                }
                float newIntensity = 1.0f
                        + sourceIntensity * (style.intensity - style.baseIntensity) * 1.0f / style.baseIntensity;
                APLMakeupItem itemStyle = makeupItemDictionary.get(type);
                if (itemStyle != null) {
                    itemStyle = itemStyle.cloneWithStyleFactor(newIntensity);
                    dic.put(type, itemStyle);
                }
            }
            makeupItemDictionary = dic;
        }
        if (needSet) {
            replaceMakeupItems(makeupItemDictionary,
                    style.styleIdentity,
                    consumer);
        } else {
            APLConsumer.consumerCheck(consumer, false);
        }
    }

    /**
     * Serialises the current items, merges them with the given bytes and replaces the set with the
     * result, with no style identity. When no set exists the merge gets null as current data. Null
     * bytes or a failed merge report false and leave the set unchanged.
     */
    public void mergeMBA(byte[] bytes, APLConsumer<Boolean> consumer) {
        byte[] data = null;
        if (m_dictMakeupItems != null) {
            MakeupItemDictionary cur = new MakeupItemDictionary(m_dictMakeupItems);
            data = APLStyleSaver.saveStyleWithMakeupItems(cur);
        }

        if (bytes != null) {
            MakeupItemDictionary dictionary = APLStyleParamItemMgr.sharedInstance().mergeMBA(data, bytes);
            if (dictionary != null) {
                replaceMakeupItems(dictionary, null, consumer);
            } else {
                APLConsumer.consumerCheck(consumer, false);
            }
        } else {
            APLConsumer.consumerCheck(consumer, false);

        }

    }
}
