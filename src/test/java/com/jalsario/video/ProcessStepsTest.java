/*
 * Exercises the makeup process manager, the earring engine, the image effect processor and the
 * live filter handler on small bitmaps built in memory. frame gives a 64 by 64 bitmap of one
 * colour. The first test builds a face with a beard and a hair decoration and starts the manager.
 * It then polls the main looper until the result callback fires. The other tests call the helpers
 * directly and check sizes, anchor positions, pixel colours or the filter's on and off state.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;

import app.makeup4.MakeupConfigHelper;
import arcsoft.aisg.dataprovider.RawImage;
import arcsoft.pssg.aplmakeupprocess.APLFaceModel;
import arcsoft.pssg.aplmakeupprocess.APLFaceOutline;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLFilterPublic;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.api.CGSize;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringEngine;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLEarringInfo;
import arcsoft.pssg.aplmakeupprocess.earringEngine.APLPoint;
import arcsoft.pssg.aplmakeupprocess.filter.APLLiveFilterHandler;
import arcsoft.pssg.aplmakeupprocess.imageEffectProcess.utils.APLImageEffectProcessor;
import arcsoft.pssg.aplmakeupprocess.info.APLFaceMakeupInfo;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.APLMakeupParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLMakeupProcessMgr;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessFaceParamInfo;
import arcsoft.pssg.aplmakeupprocess.process.APLProcessParamInfo;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The photo process steps and the image helpers beside them, run over one frame. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStepsTest {

    /**
     * Side length of every frame; the process test expects its result to keep this size.
     */
    private static final int SIZE = 64;

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    private static Bitmap frame(int color) {
        // ARGB_8888 gives each pixel a full 8 bits per channel, so the tint test can read exact
        // colour values back.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theProcessManagerRunsAFrameThroughItsStepsAndHandsBackTheResult() throws InterruptedException {
        // Built and dropped before the factory is used; only the constructor's run matters here.
        new MakeupConfigHelper();
        APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();
        MakeupItemDictionary items = new MakeupItemDictionary();
        items.put(APLMakeupItemType.APLMakeupItemType_Beard, factory.createMakeupTemplateColorItem(
                APLMakeupItemType.APLMakeupItemType_Beard, true, null, "beard_01.ini", 0x222222, 60));
        items.put(APLMakeupItemType.APLMakeupItemType_HairDecoration, factory.createSingleAccessoryItem(
                APLMakeupItemType.APLMakeupItemType_HairDecoration, true, "flower_01.ini",
                APLMakeupParamInfo.createWithDefualtParam(), "none.ini", 100));
        // The outline holds FOT_LANDMARKS points as x,y int pairs, all left at zero.
        APLFaceMakeupInfo makeup = APLFaceMakeupInfo.createWith(
                APLFaceOutline.createWithInts(new int[APLFaceOutline.FOT_LANDMARKS * 2]), null, items);
        // The face box from 16 to 48 sits in the middle of the 64 pixel frame; the face index is
        // 0.
        APLProcessFaceParamInfo face = APLProcessFaceParamInfo.createWith(0, new APLFaceModel(new Rect(16, 16, 48, 48)), makeup);
        RawImage source = RawImage.createBy(frame(Color.rgb(200, 150, 120)));
        APLProcessParamInfo params = APLProcessParamInfo.createWith(source, new CGSize(SIZE, SIZE),
                new ArrayList<>(Collections.singletonList(face)), 0);

        // AtomicReferences let values set inside the callback be read from the test thread that
        // polls for them.
        AtomicReference<APLMakeupPublic.APLProcessResultType> type = new AtomicReference<>();
        AtomicReference<RawImage> result = new AtomicReference<>();
        APLMakeupProcessMgr.sharedInstance().startMakeupWith(source, null, null, params, null, null,
                (resultType, image, dirty) -> {
                    result.set(image);
                    type.set(resultType);
                }, null);
        // Polls up to 200 times with 20 ms sleeps, about 4 s, and idles the main looper each round
        // so work posted there runs; a callback that never fires leaves type null, and the
        // assertion below fails.
        for (int i = 0; i < 200 && type.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(APLMakeupPublic.APLProcessResultType.APLProcessResultType_Success, type.get());
        assertEquals(SIZE, result.get().imageWidth());
        assertEquals(SIZE, result.get().imageHeight());
        // A result that is not the source object shows the manager produced a new image instead of
        // handing the input back.
        assertNotEquals(source, result.get());
    }

    @Test
    public void earringsAnchorBesideTheFaceAndAreDrawnOnTheFrame() {
        // 95 points on an ellipse centred at (32, 32) with radii 20 across and 24 down; for
        // example i = 0 gives (52, 32).
        ArrayList<APLPoint> landmarks = new ArrayList<>();
        for (int i = 0; i < 95; i++) {
            double a = Math.PI * 2 * i / 95;
            landmarks.add(new APLPoint((float) (32 + 20 * Math.cos(a)), (float) (32 + 24 * Math.sin(a))));
        }
        APLEarringEngine engine = APLEarringEngine.createEarringEngine();
        // With only the first 40 landmarks the engine gives back null, not an earring.
        assertNull(engine.processEarringWith(new APLFaceModel(new Rect(12, 8, 52, 56)), new ArrayList<>(landmarks.subList(0, 40))));

        APLEarringInfo info = engine.processEarringWith(new APLFaceModel(new Rect(12, 8, 52, 56), 0, 0f, 0f, 7f), landmarks);
        // Landmark 3 lies at about x 51.6 and landmark 33 at about x 20.5, so these checks bound
        // the anchors on opposite sides.
        assertTrue(info.leftAnchor().getX() < landmarks.get(3).getX());
        assertTrue(info.rightAnchor().getX() > landmarks.get(33).getX());

        // Draws a yellow frame over a black one with identity matrices, and the output keeps the
        // 64 pixel width.
        Bitmap drawn = engine.renderEarring(frame(Color.BLACK), frame(Color.YELLOW), new Matrix(), new Matrix(), false, false);
        assertEquals(SIZE, drawn.getWidth());
    }

    @Test
    public void imageEffectsMakeANewFrameOfTheSizeTheyGive() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        APLImageEffectProcessor effects = APLImageEffectProcessor.sharedInstance();

        // Rotating the 100 by 50 frame by 90 degrees swaps its sides to 50 by 100.
        Bitmap rotated = effects.processRotateEffect(source, 90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        // Rect(10, 5, 40, 25) spans 40 - 10 = 30 across and 25 - 5 = 20 down.
        Bitmap cropped = effects.processCropEffect(source, new Rect(10, 5, 40, 25));
        assertEquals(30, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        assertNotEquals(source, effects.processContrastEffect(source, 200));
        // A null bitmap gives back null instead of throwing.
        assertNull(effects.processSaturationEffect(null, 50));
    }

    @Test
    public void theTintTurnsTheColourAboutAllThreeAxes() {
        // 45 degrees about red, green, then blue take pure red to about (128, 0, 180).
        int tinted = APLImageEffectProcessor.sharedInstance().processTintEffect(frame(Color.RED), 450).getPixel(SIZE / 2, SIZE / 2);

        // A tolerance of 3 allows for rounding, and green is not checked.
        assertEquals(128, Color.red(tinted), 3);
        assertEquals(180, Color.blue(tinted), 3);
    }

    @Test
    public void theLiveFilterIsOnOnceItsBehaviorGivesItATypeAndAnIntensity() {
        APLLiveFilterHandler filter = APLLiveFilterHandler.createLiveFilter();
        // The filter type behavior is cast to the intensity form, which sets both the type and the
        // intensity.
        APLFilterPublic.APLFilterIntensityBehavior behavior = (APLFilterPublic.APLFilterIntensityBehavior)
                filter.createEditBehaviorWithType(APLFilterPublic.APLFilterEditItemType.APLFilterEditItemType_Filter);
        assertTrue(behavior.setFilterType(APLFilterPublic.APLFilterType.APLFilterTypeGray001));
        // Setting the type alone leaves the live filter off.
        assertFalse(filter.isDoLiveFilter());

        // Setting an intensity turns the filter on, and the handler then reports both values set
        // through the behavior.
        assertTrue(behavior.setIntensityValue(70));
        assertTrue(filter.isDoLiveFilter());
        assertEquals(70, filter.getIntensityFilterIntensity());
        assertEquals(APLFilterPublic.APLFilterType.APLFilterTypeGray001.ordinal(), filter.getIntensityFilterTypeOrdinal());
        // Destroying the behavior turns the filter off again, while the test still holds its own
        // reference to the behavior.
        filter.destroyBehavior();
        assertFalse(filter.isDoLiveFilter());
        assertNotNull(behavior);
    }
}
