/*
 * Runs one preview frame through CallaVelEngine on Robolectric and checks the entity it hands
 * back. The callback supplies the layout and a fresh EffectState, and releases a semaphore on each
 * onProcessFinished. The test sets the output size, configures the engine, sets the frame rate and
 * a lipstick item, and feeds one frame. It then waits for two releases, polls twice and asserts on
 * the second entity.
 */
package app.callavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.makeup4.MakeupConfigHelper;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLLayout;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.engineapi.FaceInfo;
import arcsoft.pssg.engineapi.ProcessThread;
import effect.EffectState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The camera-preview copy of the live engine (same package: its caller sets the output size): a
 * preview frame with makeup items set comes out as a result frame through the native stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallaVelEngineTest {

    private static final int W = 64, H = 48;

    @Test
    public void aPreviewFrameWithMakeupItemsComesOutAsAResult() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new MakeupConfigHelper();
        GLLayout layout = new GLLayout(context);
        // Starts with no permits; each onProcessFinished adds one, so the later tryAcquire(2, ...)
        // needs two finished passes.
        Semaphore finished = new Semaphore(0);
        CallaVelEngine engine = CallaVelEngine.create();
        engine.setEngineCallback(new CallaVelEngine.EngineCallback() {
            public GLLayout getLayout() {
                return layout;
            }

            public void onFrameReady(ProcessThread.RequestEntity requestEntity) {
            }

            public void onSkinAnalysis(RawImage rawImage, FaceInfo faceInfo) {
            }

            public void onProcessFinished() {
                finished.release();
            }

            public EffectState getFrameInfo() {
                return new EffectState();
            }
        });
        // Written directly because the test shares the engine's package; the result's width is
        // later checked against the same W.
        engine.outputWidth = W;
        engine.outputHeight = H;
        engine.configure(false, 0, 0, W, H);
        engine.setFrameRate(30);
        engine.initialize(null, context);
        MakeupItemDictionary items = new MakeupItemDictionary();
        items.put(APLMakeupItemType.APLMakeupItemType_Lipstick, APLMakeupParamFactory.sharedInstance()
                .createMakeupColorItem(APLMakeupItemType.APLMakeupItemType_Lipstick, true, null, 0xAA0033, 55));
        engine.setMakeupItems(items);

        // An NV21 buffer is a full-size luma plane plus half as many interleaved chroma bytes: 64
        // * 48 = 3072, plus 1536, gives 4608 bytes, all set to one grey level.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 90);
        // 33_000 is the frame's presentation time, and the result must carry it unchanged.
        engine.onPreviewFrame(null, nv21, W, H, 33_000);

        assertTrue(finished.tryAcquire(2, 10, TimeUnit.SECONDS));
        // The first entity polled is dropped; only the second is checked.
        engine.pollResult();
        ProcessThread.RequestEntity result = engine.pollResult();
        assertNotNull(result);
        assertTrue(result.bNeedMakeup);
        assertEquals(33_000, result.presentationTime);
        assertEquals(W, result.rawImg.imageWidth());
        engine.shutdown();
    }
}
