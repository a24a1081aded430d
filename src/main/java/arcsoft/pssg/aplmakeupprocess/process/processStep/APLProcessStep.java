/*
 * Base class for the per-image processing steps. A subclass calls baseInitWith once to store the
 * shared parameter info, engine provider, image recycle cache and description, then overrides
 * processResultImageModel, which here just returns false. Subclasses get image buffers from
 * createRawImgBy and hand spent ones back through saveRawImage, so buffers circulate through the
 * optional RecycleRawImgMgr. They use enumerateMakeupedFace to visit each face that has makeup
 * applied.
 */
package arcsoft.pssg.aplmakeupprocess.process.processStep;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLBaseEngine;
import arcsoft.pssg.aplmakeupprocess.DebugAssert;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.RecycleRawImgMgr;

public class APLProcessStep {
    private APLProcessParamInfo m_processParamInfo;
    private APLMakeupProcessEngineProvider m_processEngineProvider;
    private RecycleRawImgMgr m_cacheRawImgMgr;
    private String m_strStepDescription;

    protected APLProcessStep() {
    }

    /**
     * Until this runs, processParamInfo is null, so enumerateMakeupedFace would fail on its first
     * dereference; the cache may stay null, which makes createRawImgBy fall back to cloning and
     * makes saveRawImage do nothing.
     */
    protected void baseInitWith(APLProcessParamInfo processParamInfo, APLMakeupProcessEngineProvider engineProvider,
                                RecycleRawImgMgr cacheRawImgMgr, String stepDescription) {
        m_processParamInfo = processParamInfo;
        m_processEngineProvider = engineProvider;
        m_cacheRawImgMgr = cacheRawImgMgr;
        m_strStepDescription = stepDescription;
    }

    public boolean processResultImageModel(PSResultImageModel resultImageModel, RawImage inputImageModel) {
        return false;
    }

    /**
     * Prefers a recycled buffer matched to the source and overwrites it with the source data;
     * otherwise it clones the source. A null clone gets one forced garbage collection and one more
     * try, and then null is returned; a null source with no cached match also goes through that
     * one collection before returning null.
     */
    public RawImage createRawImgBy(RawImage sourceRawImg) {
        RawImage target = null;
        boolean didReclaim = false;
        if (m_cacheRawImgMgr != null) {
            target = m_cacheRawImgMgr.pickupRawImageBy(sourceRawImg);
            if (target != null) {
                target.copyDataFrom(sourceRawImg);
            }
        }

        // Retry the clone once after forcing a garbage collection
        while (true) {
            if (target == null && sourceRawImg != null) {
                target = sourceRawImg.cloneRawImg();
            }

            if (target != null) {
                break;
            }

            if (!didReclaim) {
                didReclaim = true;
                DebugAssert.forceExecGC();
            } else {
                break;
            }


        }

        return target;
    }

    public void saveRawImage(RawImage img) {
        if ((m_cacheRawImgMgr != null) && (img != null)) {
            m_cacheRawImgMgr.pushRawImage(img);
        }
    }

    protected APLMakeupProcessEngineProvider engineProvider() {
        return m_processEngineProvider;
    }

    protected final void enumerateMakeupedFace(EnumMakeupedFaceCallback callback) {
        enumerateMakeupedFace(callback, false);
    }

    public String getStepDescription() {
        return m_strStepDescription;
    }

    protected APLProcessParamInfo processParamInfo() {
        return m_processParamInfo;
    }

    /**
     * Visits faces in index order and calls back only for those marked as made up; setting
     * param.failed stops the walk. With forFront the current face is skipped in the loop and
     * visited last, so with three faces and current index 1 the order is 0, 2, 1, and the current
     * face is not visited at all once a failure is set.
     */
    protected final void enumerateMakeupedFace(EnumMakeupedFaceCallback callback, boolean forFront) {
        EnumMakeupedFaceCallback.EnumParamPass param = new EnumMakeupedFaceCallback.EnumParamPass();

        param.failed = false;
        for (int ii = 0, size = processParamInfo().faceParamInfos().size(); ii < size; ii++) {
            if (forFront && processParamInfo().curFaceIndex() == ii) {
                continue;
            }

            APLProcessFaceParamInfo faceParamInfo = processParamInfo().faceParamInfos().get(ii);

            if (faceParamInfo.faceMakeupInfo().isMakeuped()) {
                if (callback != null) {
                    callback.callback(faceParamInfo, ii, param);

                    if (param.failed) {
                        break;
                    }
                }
            }
        }

        // The current face is processed last when forFront is set
        if (!param.failed && forFront) {
            int curFaceIndex = processParamInfo().curFaceIndex();
            APLProcessFaceParamInfo faceParamInfo = processParamInfo().faceParamInfos().get(curFaceIndex);
            if (faceParamInfo.faceMakeupInfo().isMakeuped()) {
                if (callback != null) {
                    callback.callback(faceParamInfo, curFaceIndex, param);
                }
            }
        }
    }

    public interface APLMakeupProcessEngineProvider {
        int REAL_HAIR = 0x01;
        int WIG = 0x02;

        APLBaseEngine retainEngine(int engineType, int engineExtraTag);
    }

    public interface EnumMakeupedFaceCallback {
        void callback(APLProcessFaceParamInfo processFaceParamInfo, int faceIndex, EnumParamPass param);

        /**
         * failed has package access, so only callbacks declared in this package can stop the
         * enumeration.
         */
        class EnumParamPass {
            boolean failed;
        }
    }

    public static class PSResultImageModel {
        public RawImage imgData;
    }

}
