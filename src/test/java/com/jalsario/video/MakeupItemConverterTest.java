/*
 * Checks how APLProcessStepFlawlessFace.convertFlawlessFaceParam turns a MakeupItemDictionary of
 * makeup items into an APLFlawlessFaceParam. The items come from the shared APLMakeupParamFactory
 * instance. One test fills lipstick, skin-soften and a two-colour blush, with the blush template
 * written to disk first; the other shows which items the conversion leaves out. Both tests pass
 * the same dictionary as the first two arguments and vary only the boolean third one.
 */
package com.jalsario.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.makeup4.MakeupConfigHelper;
import app.template.MakeupResources;
import arcsoft.pssg.aplmakeupprocess.APLFlawlessFaceParam;
import arcsoft.pssg.aplmakeupprocess.MakeupItemDictionary;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide.APLResTemplateType;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupItemType;
import arcsoft.pssg.aplmakeupprocess.info.makeupItem.APLMakeupColorParamItemImpl;
import arcsoft.pssg.aplmakeupprocess.process.processStep.APLProcessStepFlawlessFace;
import arcsoft.pssg.aplmakeupprocess.session.APLMakeupParamFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The makeup items turned into the flawless-face parameters, as the live engine converts them. */
@RunWith(RobolectricTestRunner.class)
public class MakeupItemConverterTest {

    private final APLMakeupParamFactory factory = APLMakeupParamFactory.sharedInstance();

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test, including the one that never calls Device.prepare, so device
        // state does not carry over into the next test.
        Device.reset();
    }

    @Test
    public void itemsFillTheFaceParameters() throws IOException {
        Device.prepare();
        new MakeupConfigHelper();
        // Resolves the template path for blush_02.ini and adds the .cng2 suffix, so the blush item
        // named below finds a file there; the five bytes written two lines down are what the
        // blush_Template data size of 5 is checked against.
        File template = new File(MakeupResources.getTemplateFullPath(APLResTemplateType.APLResTemplateType_Blush, "blush_02.ini", null) + ".cng2");
        // The parent folders may not exist yet, and Files.write would throw without them.
        template.getParentFile().mkdirs();
        Files.write(template.toPath(), new byte[]{1, 2, 3, 4, 5});
        MakeupItemDictionary items = new MakeupItemDictionary();
        items.put(APLMakeupItemType.APLMakeupItemType_Lipstick,
                factory.createMakeupColorItem(APLMakeupItemType.APLMakeupItemType_Lipstick, true, null, 0xAA0033, 55));
        items.put(APLMakeupItemType.APLMakeupItemType_SkinSoften,
                factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinSoften, 40, 0.4f));
        // Two colour entries, so blush_ColorNum should be 2 and both arrays keep this order:
        // 0x112233 at 60, then 0x445566 at 20.
        items.put(APLMakeupItemType.APLMakeupItemType_Blush, factory.createMakeupTemplateMultiColorItem(APLMakeupItemType.APLMakeupItemType_Blush,
                true, null, "blush_02.ini", new ArrayList<>(Arrays.asList(APLMakeupColorParamItemImpl.createWith(0x112233, 60),
                        APLMakeupColorParamItemImpl.createWith(0x445566, 20)))));

        APLFlawlessFaceParam face = APLProcessStepFlawlessFace.convertFlawlessFaceParam(items, items, true);

        assertEquals(1, face.lipstick_Enable);
        assertEquals(0xAA0033, face.lipstick_Color);
        assertEquals(55, face.lipstick_Intensity);
        // The item's 40 reaches skinSoften_Intensity; the 0.4f passed beside it is not checked.
        assertEquals(40, face.skinSoften_Intensity);
        assertEquals(2, face.blush_ColorNum);
        assertArrayEquals(new int[]{0x112233, 0x445566}, face.blush_Color);
        assertArrayEquals(new int[]{60, 20}, face.blush_Intensity);
        assertEquals(5, face.blush_Template.getDataSize());
    }

    @Test
    public void itemsWithoutEffectAndTheSkinItemsOfThePhotoPathAreLeftOut() {
        MakeupItemDictionary items = new MakeupItemDictionary();
        // A skin-whiten item at intensity 0 has no effect, so it is expected to stay out of both
        // calls below.
        items.put(APLMakeupItemType.APLMakeupItemType_SkinWhiten,
                factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_SkinWhiten, 0, 0f));
        items.put(APLMakeupItemType.APLMakeupItemType_DeBlemish,
                factory.createMakeupIntensityItem(APLMakeupItemType.APLMakeupItemType_DeBlemish, 50, 0.5f));
        // With the flag true, neither item is used, and no parameter object is returned at all.
        assertNull(APLProcessStepFlawlessFace.convertFlawlessFaceParam(items, items, true));

        // With the flag false, de-blemish at 50 is kept, while the zero-intensity skin-whiten
        // stays disabled.
        APLFlawlessFaceParam photo = APLProcessStepFlawlessFace.convertFlawlessFaceParam(items, items, false);
        assertEquals(50, photo.deBlemish_Intensity);
        assertEquals(0, photo.skinWhiten_Enable);
    }
}
