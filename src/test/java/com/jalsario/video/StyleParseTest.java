/*
 * Drives the makeup engine with one JSON style holding lipstick, blush and soften entries. apply
 * turns the style's UTF-8 bytes into MakeupData, hands them to the engine and blocks on a
 * CompletableFuture until the engine's callback reports. The tests then read the engine's item
 * dictionary and hasValidMakeup. Other tests call the shared style manager's mergeMBA directly,
 * and load a face-paint template from the template folder through the config's resource provider.
 */
package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.makeup.CallaVelProcessor;
import app.makeup4.MakeupConfigHelper;
import app.template.MakeupConfig;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupConfig;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.api.APLTemplateResContentRequest;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupTemplateMultiColorItem;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.makeupParamInfo.MakeupData;
import arcsoft.pssg.aplmakeupprocess.style.APLStyleParamItemMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A style file handed to the live engine, as the editor applies a look. */
@RunWith(RobolectricTestRunner.class)
public class StyleParseTest {

    /**
     * Enable appears both as 1 and as true, lipstick has a single Color, and blush a Template plus
     * a Visual colour list. Applied at 80, the lipstick's "#AA0033" is expected back as the int
     * 0xAA0033 and its Intensity stays 60. "Soft" is expected to show up as the SkinSoften item.
     */
    private static final String STYLE = "{"
            + "\"Lipstick\":{\"Enable\":1,\"Intensity\":60,\"Color\":\"#AA0033\"},"
            + "\"Blush\":{\"Enable\":true,\"Template\":\"blush_02.ini\",\"Visual\":[{\"Color\":\"#112233\",\"Intensity\":40}]},"
            + "\"Soft\":{\"Enable\":1,\"Intensity\":30}}";

    /**
     * Built fresh in setUp, so no test sees another's look.
     */
    private CallaVelProcessor engine;

    @Before
    public void setUp() {
        // The device is prepared before the config helper and the engine are created; the helper's
        // instance is discarded, so only what its constructor does matters.
        Device.prepare();
        new MakeupConfigHelper();
        engine = CallaVelProcessor.create();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Resets the device after each test, whatever its outcome.
        Device.reset();
    }

    /** Applies the look and waits for the engine's parameter thread to report. */
    private Boolean apply(String style, int intensity) throws InterruptedException {
        // The engine reports from its own thread; the future carries that Boolean back to the test
        // thread.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        engine.applyMakeupData(new MakeupData(style.getBytes(StandardCharsets.UTF_8), intensity, 80), done::complete);
        try {
            // The 10-second cap turns a callback that never comes into a failure instead of a
            // hang. Both a timeout and an exception are rethrown as AssertionError so JUnit
            // reports a failed test.
            return done.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aStyleFileParsesIntoItsItems() throws InterruptedException {
        // TRUE means the engine accepted and parsed the style.
        assertEquals(Boolean.TRUE, apply(STYLE, 80));

        MakeupItemDictionary items = engine.getCurrentMakeupItems();
        // A style entry with a single Color parses into a plain colour item.
        APLMakeupColorItem lipstick = (APLMakeupColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Lipstick);
        assertEquals(0xAA0033, lipstick.getColorValue());
        assertEquals(60, lipstick.getIntensity());
        // An entry with a Template and a Visual list parses into a multi-colour template item;
        // index 0 holds the first Visual entry's colour.
        APLMakeupTemplateMultiColorItem blush = (APLMakeupTemplateMultiColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Blush);
        assertEquals("blush_02.ini", blush.getTemplateIdentity());
        assertEquals(0x112233, blush.getColorParamItemAtIndex(0).getColorValue());
        assertTrue(items.containsKey(APLMakeupItemType.APLMakeupItemType_SkinSoften));
        assertTrue(engine.hasValidMakeup());
    }

    @Test
    public void aLookAppliedAboveItsBaseIntensityScalesTheItemsUp() throws InterruptedException {
        // At 120 instead of 80, the file's lipstick intensity of 60 must rise; only the direction
        // is checked, not the amount.
        apply(STYLE, 120);

        APLMakeupColorItem lipstick = (APLMakeupColorItem) engine.getCurrentMakeupItems().get(APLMakeupItemType.APLMakeupItemType_Lipstick);
        assertTrue(lipstick.getIntensity() > 60);
    }

    @Test
    public void aStyleMergedWithNoLipStyleKeepsItsItems() {
        // Runs without the engine or its thread; a null second argument must leave the style's own
        // items intact.
        MakeupItemDictionary items = APLStyleParamItemMgr.sharedInstance().mergeMBA(STYLE.getBytes(StandardCharsets.UTF_8), null);

        assertEquals(0xAA0033, ((APLMakeupColorItem) items.get(APLMakeupItemType.APLMakeupItemType_Lipstick)).getColorValue());
    }

    @Test
    public void aFileThatIsNoStyleLeavesNoMakeup() throws InterruptedException {
        // Bytes that are not JSON make the engine report FALSE and hold no valid makeup.
        assertEquals(Boolean.FALSE, apply("not a style", 80));
        assertFalse(engine.hasValidMakeup());
    }

    /** A downloaded face paint is read from the download folder when the engine asks for it. */
    @Test
    public void aDownloadedFacePaintIsReadFromTheDownloadFolder() throws IOException {
        // The colour image, mask and ini are written under the template folder's fpaint directory,
        // all named after the identity fp_1. Their content is a short text, so the test only
        // checks that the provider finds and returns something.
        File dir = new File(MakeupConfig.getInstance().getConfig().getTemplateDir(), "fpaint");
        dir.mkdirs();
        for (String name : new String[] {"fp_1_color.jpg", "fp_1_mask.jpg", "fp_1.ini"}) {
            Files.write(new File(dir, name).toPath(), "[FacePaint]".getBytes(StandardCharsets.UTF_8));
        }

        // The request asks for the FacePaint2 template type with identity fp_1 and an empty third
        // argument.
        assertNotNull(APLMakeupConfig.sharedInstance().resContentProvider.loadResContentByRequest(APLTemplateResContentRequest.createWith(
                APLMakeupAppProvide.APLResTemplateType.APLResTemplateType_FacePaint2, "fp_1", "")));
    }
}
