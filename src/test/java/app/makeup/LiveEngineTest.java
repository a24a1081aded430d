/*
 * Checks CallaVelProcessor in two ways. The first test runs a full pass of one NV21 frame with a
 * lipstick item, following the preview engine's flow under the processor's own method names and
 * also checking the result's height. The second checks the sticker parameter that the processor's
 * FlawlessParams keeps for a makeup dictionary.
 */
package app.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.makeup4.MakeupConfigHelper;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.aisg.selfextui.GLLayout;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;
import arcsoft.pssg.engineapi.FaceInfo;
import arcsoft.pssg.engineapi.FlawlessParams;
import arcsoft.pssg.engineapi.ProcessThread;
import effect.EffectState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The live makeup engine as the editor drives it (same package: the editor sets the engine's
 * output size): decoded frames and makeup items go in, processed frames come out through the
 * native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEngineTest {

    private static final int W = 64, H = 48;

    @Test
    public void aFrameWithMakeupItemsIsHandedOn() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        new MakeupConfigHelper();
        GLLayout layout = new GLLayout(context);
        // Released once per onProcessFinished; two releases within ten seconds are needed below.
        Semaphore finished = new Semaphore(0);
        CallaVelProcessor engine = CallaVelProcessor.create();
        engine.setResultListener(new CallaVelProcessor.ResultListener() {
            public void onProcessFinished() {
                finished.release();
            }

            public EffectState getPreviewInfo() {
                return new EffectState();
            }

            public GLLayout getGLLayout() {
                return layout;
            }

            public void onEntityReady(ProcessThread.RequestEntity entity) {
            }

            public void onSkinAnalysis(RawImage img, FaceInfo info) {
            }
        });
        // The output size is set before updateFrameInfo and init, and the result's image must
        // match it in both width and height.
        engine.outputWidth = W;
        engine.outputHeight = H;
        engine.updateFrameInfo(false, 0, 0, W, H);
        engine.setFrameRate(30);
        engine.init(null, context);
        MakeupItemDictionary items = new MakeupItemDictionary();
        items.put(APLMakeupItemType.APLMakeupItemType_Lipstick, APLMakeupParamFactory.sharedInstance()
                .createMakeupColorItem(APLMakeupItemType.APLMakeupItemType_Lipstick, true, null, 0xAA0033, 55));
        engine.setMakeupItems(items);

        // 4608 bytes: 3072 of luma for 64 by 48, plus half that of interleaved chroma.
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 90);
        engine.processFrame(null, nv21, W, H, 33_000);

        assertTrue(finished.tryAcquire(2, 10, TimeUnit.SECONDS));
        // The first polled entity is only passed over; the assertions are on the second.
        ProcessThread.RequestEntity first = engine.pollProcessed();
        ProcessThread.RequestEntity second = engine.pollProcessed();
        assertNotNull(second);
        assertTrue(second.bNeedMakeup);
        assertEquals(33_000, second.presentationTime);
        assertEquals(W, second.rawImg.imageWidth());
        assertEquals(H, second.rawImg.imageHeight());
        engine.destroy();
    }

    @Test
    public void clearingTheMakeupTakesTheStickerOff() throws InterruptedException {
        new MakeupConfigHelper();
        // A fresh processor is made only to obtain its beauty params; it is neither initialized
        // nor destroyed here.
        FlawlessParams params = CallaVelProcessor.create().getBeautyParams();
        MakeupItemDictionary items = new MakeupItemDictionary();
        items.put(APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker, APLMakeupParamFactory.sharedInstance()
                .createMakeupTemplateIntensityItem(APLMakeupItemType.APLMakeupItemType_Spotlight2dSticker, true, null, "star.ini", 100));
        // The conversion reports through a callback, so the test waits on a semaphore rather than
        // asserting straight after the call.
        Semaphore converted = new Semaphore(0);
        params.replaceMakeupItems(items, null, done -> converted.release());
        assertTrue(converted.tryAcquire(10, TimeUnit.SECONDS));
        // The template name star.ini must come back as a parameter ending in star.
        assertTrue(params.get2dSticherParam().endsWith("star"));

        // Null items with a null callback clear the sticker, and the check follows at once, so
        // this clearing must take effect before the call returns.
        params.replaceMakeupItems(null, null, null);
        assertNull(params.get2dSticherParam());
    }
}
