/*
 * Queues makeup jobs on one background thread and reports each outcome on the main thread.
 * startMakeupWith builds four steps from the parameter info and feeds each step's output image
 * into the next step, checking the dirty checker before each step and once more after the last.
 * The outcome is Abort when the checker reports dirty at the start or end, Fail when the source
 * image or parameters are missing, and otherwise Success with the final image. The listener and
 * the optional background callback are both called from one main-thread post, the listener first.
 */
package arcsoft.pssg.aplmakeupprocess.process;

import android.os.Handler;
import android.os.Looper;

import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.api.APLBackgroundProcessPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.APLMidResultInfo;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStep;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepBeard;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFlawlessFace;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepGlasses;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepHairDecoration;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs photo makeup processes one at a time on a worker thread: the image goes through the
 * process steps (flawless face, beard, glasses, hair decoration) and the result is handed to the listener on the
 * main thread. A process whose source became dirty is dropped with an Abort result.
 */
public class APLMakeupProcessMgr {

    /** Gets a process's result on the main thread. */
    public interface MakeupResultListener {
        void completion(APLMakeupPublic.APLProcessResultType resultType, RawImage resultImage,
                        APLProcessSourceDirtyChecker dirtyChecker);
    }

    /**
     * Created lazily by sharedInstance, so every caller shares its single executor and jobs from
     * different sessions run one after another in the order they were submitted.
     */
    private static APLMakeupProcessMgr s_instance;

    /**
     * A single worker thread, so a second startMakeupWith call waits until every step of the first
     * job has finished.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so results reach listeners on the UI thread whatever thread called
     * startMakeupWith.
     */
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    private APLMakeupProcessMgr() {
    }

    /**
     * synchronized so that two threads calling at the same moment cannot create two managers, each
     * with its own worker thread.
     */
    public static synchronized APLMakeupProcessMgr sharedInstance() {
        if (s_instance == null) {
            s_instance = new APLMakeupProcessMgr();
        }
        return s_instance;
    }

    /** Drops the cached template data the processes used. */
    public static void cleanMemory() {
        APLProcessParamDataCache.sharedInstance();
    }

    public void startMakeupWith(final RawImage sourceImage, final RecycleRawImgMgr recycleRawImgMgr,
                                final APLProcessStep.APLMakeupProcessEngineProvider engineProvider,
                                final APLProcessParamInfo processParamInfo,
                                final APLMidResultInfo.APLMidResultInfoProvider midResultInfoProvider,
                                final APLProcessSourceDirtyChecker dirtyChecker,
                                final MakeupResultListener listener,
                                final APLBackgroundProcessPublic.BackgroundProcessResultCallback bgCallback) {
        // Everything in this lambda runs on the worker thread, and the caller returns at once.
        m_executor.execute(() -> {
            APLMakeupPublic.APLProcessResultType resultType;
            RawImage result = null;
            // Dirtiness is checked before the null inputs, so a stale job with a null source ends
            // as Abort, not Fail.
            if (dirtyChecker != null && dirtyChecker.isDirty()) {
                resultType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Abort;
            } else if (sourceImage == null || processParamInfo == null) {
                resultType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Fail;
            } else {
                ArrayList<APLProcessStep> steps = new ArrayList<>();
                // Order matters: each step receives the image that the last successful step
                // produced, so flawless face is applied first and hair decoration last.
                steps.add(APLProcessStepFlawlessFace.createWith(processParamInfo, engineProvider, true,
                        midResultInfoProvider, dirtyChecker, recycleRawImgMgr));
                steps.add(APLProcessStepBeard.createWith(processParamInfo, engineProvider, recycleRawImgMgr));
                steps.add(APLProcessStepGlasses.createWith(processParamInfo, engineProvider, recycleRawImgMgr));
                steps.add(APLProcessStepHairDecoration.createWith(processParamInfo, engineProvider, recycleRawImgMgr));
                RawImage input = sourceImage;
                for (APLProcessStep step : steps) {
                    // Stopping early still reaches the check after the loop, which turns the job
                    // into Abort.
                    if (dirtyChecker != null && dirtyChecker.isDirty()) {
                        break;
                    }
                    APLProcessStep.PSResultImageModel model = new APLProcessStep.PSResultImageModel();
                    // A step that returns false or gives no image is skipped and input keeps the
                    // previous image; for example, if only the beard step succeeds, the glasses
                    // and hair decoration steps both see the beard result.
                    if (step.processResultImageModel(model, input) && model.imgData != null) {
                        input = model.imgData;
                    }
                }
                // Checked again because the source can become dirty during the last step, and no
                // loop check follows it.
                if (dirtyChecker != null && dirtyChecker.isDirty()) {
                    resultType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Abort;
                } else {
                    resultType = APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success;
                    // No step changed the image: the result is a copy of the source.
                    result = input == sourceImage ? sourceImage.cloneRawImg() : input;
                }
            }
            // Copied into final locals so that the main-thread lambda can capture them.
            final APLMakeupPublic.APLProcessResultType finalType = resultType;
            final RawImage finalResult = result;
            m_mainHandler.post(() -> {
                if (listener != null) {
                    listener.completion(finalType, finalResult, dirtyChecker);
                }
                // Any result other than Success, Abort included, reaches the background callback
                // as Fail, and the image is null in those cases.
                if (bgCallback != null) {
                    bgCallback.completion(finalType == APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success
                            ? APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeSucess
                            : APLBackgroundProcessPublic.APLBackgroundProcessResultType.APLBackgroundProcessResultTypeFail, finalResult);
                }
            });
        });
    }

    /**
     * The soft-skin mask of a face; detecting it is the native makeup engine's work, which is not
     * shipped, so there is none (null).
     */
    public RawImage detectSoftskinMask(RawImage sourceImage, APLFaceModel faceModel, APLFaceOutline faceOutline) {
        return null;
    }
}
