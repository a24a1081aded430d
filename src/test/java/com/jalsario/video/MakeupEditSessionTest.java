/*
 * Exercises the makeup engine's per-item edit sessions without any screen. setUp prepares the
 * device and creates a CallaVelProcessor, and each test asks it for a session by item type, casts
 * it to that type's session interface, sets templates, colours and intensities and reads them
 * back. The tests fix rules the editor depends on: colour needs a template first, clearing a
 * template keeps the colour, and sessions with several parts keep each part's values apart. Those
 * parts are upper and lower liner, contour sides and areas, and lip finishes. The last test builds
 * a photo face session from a stub face source instead of the processor.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import app.frame.data.StyleIdentity;
import app.makeup.CallaVelProcessor;
import app.makeup4.MakeupConfigHelper;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface;
import arcsoft.pssg.aplmakeupprocess.api.APLItemsEditSessionInterface.APLMakeupLipType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemEditSession;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupPublic;
import arcsoft.pssg.aplmakeupprocess.info.itemEditSession.APL3DFPEditSessionImpl;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupFaceSessionImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The edit sessions the live engine makes for the editor's makeup items. */
@RunWith(RobolectricTestRunner.class)
public class MakeupEditSessionTest {

    /**
     * Set in setUp before each test; every session in a test comes from this one engine, so items
     * set through a session show in its getCurrentMakeupItems.
     */
    private CallaVelProcessor engine;

    @Before
    public void setUp() {
        Device.prepare();
        engine = CallaVelProcessor.create();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    /**
     * The cast to T is unchecked and erased, so a session that does not implement the caller's
     * declared interface fails with ClassCastException at the caller's assignment, not inside this
     * method.
     */
    @SuppressWarnings("unchecked")
    private <T> T session(APLMakeupItemType type) {
        return (T) engine.createEditSession(type);
    }

    @Test
    public void blushSessionTakesAndGivesBackTemplateColourAndIntensity() {
        APLItemsEditSessionInterface.APLTemplateMultiColorItemEditSession blush = session(APLMakeupItemType.APLMakeupItemType_Blush);

        // The array holds the template's colours and the last argument picks one by index: index 1
        // selects 0x00FF00, which getColorValue returns below.
        assertTrue(blush.setTemplateIdentity("blush_02.ini", new int[]{0xFF0000, 0x00FF00}, 1));
        assertTrue(blush.setIntensity(35));

        assertEquals("blush_02.ini", blush.getTemplateIdentity());
        assertEquals(0x00FF00, blush.getColorValue());
        assertEquals(35, blush.getIntensity());
        // Setting values through the session also adds the blush item to the engine's current
        // items.
        assertTrue(engine.getCurrentMakeupItems().containsKey(APLMakeupItemType.APLMakeupItemType_Blush));
    }

    @Test
    public void colourAndIntensityWaitForATemplateAndClearingTheTemplateKeepsTheColour() {
        APLItemsEditSessionInterface.APLTemplateColorTwoIntensityItemEditSession brow = session(APLMakeupItemType.APLMakeupItemType_Eyebrow);
        // Without a template the colour is refused: setColorValue returns false until
        // setTemplateIdentity has succeeded.
        assertFalse(brow.setColorValue(0x332211));

        assertTrue(brow.setTemplateIdentity("eyebrow_03.ini"));
        assertTrue(brow.setColorValue(0x332211));
        assertTrue(brow.setThickIntensity(70));
        // setThickIntensity leaves the main intensity alone: getIntensity still gives 40 when only
        // template, colour and thickness were set.
        assertEquals(40, brow.getIntensity());
        assertTrue(brow.isNormalColor());

        // Clearing makes both template and colour not normal, yet getColorValue and
        // getThickIntensity still return 0x332211 and 70.
        assertTrue(brow.clearTemplate());
        assertFalse(brow.isNormalTemplate());
        assertFalse(brow.isNormalColor());
        assertEquals(0x332211, brow.getColorValue());
        assertEquals(70, brow.getThickIntensity());
    }

    @Test
    public void upperAndLowerTemplatesAreEditedApart() {
        APLItemsEditSessionInterface.APLTwiceTemplateColorItemEditSession liner = session(APLMakeupItemType.APLMakeupItemType_Eyeline);
        assertEquals(APLMakeupItemEditSession.APLMakeupItemEditSessionType.APLMakeupItemEditSessionType_TwiceTemplateColor, liner.getSessionType());
        // The first template and colour go to the upper part, selected from the start;
        // selectUpperTemplate(false) then switches to the lower part, which has no template yet.
        liner.setTemplateIdentity("liner_up.ini");
        liner.setColorValue(0x111111);
        liner.selectUpperTemplate(false);
        assertFalse(liner.isNormalTemplate());
        liner.setTemplateIdentity("liner_low.ini");
        liner.setIntensity(20);

        liner.selectUpperTemplate(true);
        assertEquals("liner_up.ini", liner.getTemplateIdentity());
        assertEquals(0x111111, liner.getColorValue());
        // The upper part's intensity was never set, so it reads 45, and the 20 set on the lower
        // part did not reach it.
        assertEquals(45, liner.getIntensity());
        liner.selectUpperTemplate(false);
        assertEquals("liner_low.ini", liner.getTemplateIdentity());
        assertEquals(20, liner.getIntensity());
    }

    @Test
    public void contourSidesAndAreasKeepTheirOwnTemplates() {
        APLItemsEditSessionInterface.APLContourTemplateColorEditSession contour = session(APLMakeupItemType.APLMakeupItemType_Contour);
        // The true side's template and colour are set before any area is chosen and are later read
        // back under the Forehead area; the false side's are set under Cheek.
        contour.selectCurOperateContext(true);
        contour.setTemplateIdentity("highlight_1.ini");
        contour.setColorValue(0xFFEEDD);
        contour.selectCurOperateContext(false);
        contour.setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek);
        contour.setTemplateIdentity("shadow_2.ini");
        contour.setIntensity(65);

        contour.selectCurOperateContext(true);
        // The area stays Cheek across the side switch and this side has no Cheek template, so
        // isNormalTemplate is false until Forehead is chosen again.
        assertFalse(contour.isNormalTemplate());
        contour.setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Forehead);
        assertEquals("highlight_1.ini", contour.getTemplateIdentity());
        assertEquals(0xFFEEDD, contour.getColorValue());
        // Clearing the true side's Forehead template leaves the false side's Cheek template and
        // intensity untouched, as the reads below show.
        assertTrue(contour.clearTemplate());
        assertFalse(contour.isNormalTemplate());
        contour.selectCurOperateContext(false);
        contour.setCurOperateAreaType(APLItemsEditSessionInterface.APLMakeupContourAreaType.APLMakeupContourAreaType_Cheek);
        assertEquals("shadow_2.ini", contour.getTemplateIdentity());
        assertEquals(65, contour.getIntensity());
    }

    @Test
    public void skinSoftenOverANormalFoundationReadsBackTheValueSet() {
        APLItemsEditSessionInterface.APLFoundationEditSession foundation = session(APLMakeupItemType.APLMakeupItemType_Foundation);
        // The foundation is put on as the normal type first; the soften session then takes an
        // intensity of 3 and reads it back unchanged.
        assertTrue(foundation.setColorValue(0xE0B090, APLItemsEditSessionInterface.APLFoundationType.APLFoundationTypeNormal));
        APLItemsEditSessionInterface.APLIntensityItemEditSession soften = session(APLMakeupItemType.APLMakeupItemType_SkinSoften);

        assertTrue(soften.setIntensity(3));
        assertEquals(3, soften.getIntensity());
    }

    @Test
    public void lipFinishPutsAGlitterOnTheLipstickAndStainTakesItOff() {
        APLItemsEditSessionInterface.APLLipstickUnionEditSession lips = session(APLMakeupItemType.APLMakeupItemType_LipstickUnion);
        // A new lip union session reports Stain as its selected lip item before anything is set.
        assertEquals(APLMakeupLipType.APLMakeupLipTypeStain, lips.selectWhichLipItem(true));

        assertTrue(lips.setColorValue(APLMakeupLipType.APLMakeupLipTypeMatte, 0xAA0033));
        assertTrue(lips.setIntensity(APLMakeupLipType.APLMakeupLipTypeMatte, 60));
        // Setting colour and intensity on Matte makes Matte the selected item, while Stain keeps
        // its own intensity of 30.
        assertEquals(APLMakeupLipType.APLMakeupLipTypeMatte, lips.selectWhichLipItem(true));
        assertEquals(0xAA0033, lips.getColorValue());
        assertEquals(60, lips.getIntensity(APLMakeupLipType.APLMakeupLipTypeMatte));
        assertEquals(30, lips.getIntensity(APLMakeupLipType.APLMakeupLipTypeStain));

        // Setting a Stain colour moves the selection back to Stain, so getColorValue now gives the
        // Stain colour.
        lips.setColorValue(APLMakeupLipType.APLMakeupLipTypeStain, 0x990000);
        assertEquals(APLMakeupLipType.APLMakeupLipTypeStain, lips.selectWhichLipItem(true));
        assertEquals(0x990000, lips.getColorValue());
    }

    /** A photo face session's 3D paint session hands the template it set to its completion. */
    @Test
    public void aPhotoFaceSessionReportsATemplateSetThroughItsCompletion() {
        // The face session starts from the original style: a bundled look here, the default again after.
        new MakeupConfigHelper();
        APLMakeupConfig.sharedInstance().originalStyleIdentity = StyleIdentity.fromPath("style/L1001.mba");
        APLMakeupFaceSessionImpl face;
        try {
            face = APLMakeupFaceSessionImpl.createWith(new APLMakeupPublic.APLFaceSource() {
                // The stub face gives 452 key point values, 226 shelter values, a 100×100 face
                // rect and no roll.
                public float[] getAllKeyPoints() { return new float[452]; }
                public Rect getFaceRect() { return new Rect(0, 0, 100, 100); }
                public float[] getKeyPointShelters() { return new float[226]; }
                public int getRollDegree() { return 0; }
            });
        } finally {
            // Runs whether or not createWith throws, so a failed creation cannot leave the bundled
            // look as the original style for later tests.
            new MakeupConfigHelper();
        }
        APL3DFPEditSessionImpl dimple = (APL3DFPEditSessionImpl) face.createMakeupItemEditSessionByItemType(APLMakeupItemType.APLMakeupItemType_Dimple);
        List<Boolean> done = new ArrayList<>();

        // The completion is done::add, so each call records its flag; the list equal to [true]
        // shows it was called exactly once, with true.
        assertTrue(dimple.setTemplateIdentity(done::add, "dimple_01"));
        assertEquals(List.of(true), done);
    }
}
