package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalsario.base.widget.guideview.MaskView;
import com.jalsario.video.feature.makeup.visual.VideoMakeupActivity;
import com.jalsario.video.feature.route.FeatureCodes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.config.PrefHelper;
import app.template.MakeupConfig;

import java.io.File;

/**
 * The editor's one-time help: the first-run walkthrough over its controls, and each panel's help video (and hint)
 * on the panel's first open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {Media.Extractor.class, Media.Descriptors.class})
public class HelpGuidesTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        new MakeupEditorTest().tearDown();
    }

    private static long helpDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count();
    }

    /** Closes the help on screen: its video dialog (its close button), then a hint over the screen (tapped away). */
    private static void closeHelp(VideoMakeupActivity editor) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.findViewById(R.id.custom_close).performClick();
            }
        }
        Device.run(1);
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof MaskView) {
                decor.getChildAt(i).performClick();
            }
        }
        Device.run(1);
    }

    @Test
    public void theWalkthroughShowsOnTheEditorsFirstOpenOnly() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        View walkthrough = editor.findViewById(R.id.edit_guide_overlay);
        assertEquals(View.VISIBLE, walkthrough.getVisibility());
        ViewPager pages = walkthrough.findViewById(R.id.pager_container);
        assertEquals(4, pages.getAdapter().getCount());
        // The first page points at the tab bar, laid out by then (its place in the window).
        int[] tabs = new int[2];
        editor.findViewById(R.id.f_makeup_menu_tab).getLocationInWindow(tabs);
        assertTrue(tabs[1] > 0);
        View hint = pages.getChildAt(0).findViewById(R.id.hint_image_1);
        assertEquals(tabs[1], ((ViewGroup.MarginLayoutParams) hint.getLayoutParams()).topMargin);
        // OK moves on a page (each page's OK is the pager's); on the last it closes the walkthrough.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pages.getCurrentItem());
            pages.getChildAt(0).findViewById(R.id.btn_ok).performClick();
            Device.run(1);
        }
        assertEquals(View.GONE, walkthrough.getVisibility());

        // The editor closed and opened again (the app's preferences kept): no walkthrough.
        MakeupEditorTest.opened.pause().stop().destroy();
        editor = MakeupEditorTest.openEditor();
        assertEquals(View.GONE, editor.findViewById(R.id.edit_guide_overlay).getVisibility());
    }

    @Test
    public void eachPanelsHelpShowsOnItsFirstOpenOnly() throws Exception {
        VideoMakeupActivity editor = MakeupEditorTest.openEditor();
        // The animation list the app fetched at its start (from the local server), which its panel lists.
        String list = MakeupConfig.getInstance().translate("/opendir/content/%s/template_animations.txt");
        Device.waitFor(() -> new File(list).isFile());
        ReflectionHelpers.setStaticField(app.animation.ui.AnimationCategoryCache.class, "instance", null);
        // The looks tab is open first: its help on pro templates shows.
        assertTrue(PrefHelper.isHelpInfoShown(RuntimeEnvironment.getApplication(), "pro_template"));
        assertEquals(1, helpDialogs());
        closeHelp(editor);

        // Tab, feature (none: the tab alone), the flag of the help that shows.
        String[][] panels = {
                {"Enhance", null, "enhance"},
                {"Face", "ui_foundation", "foundation_pro"},
                {"Face", "Expressions", "expressions"},
                {"Face", "highlight", "contour_highlight"},
                {"Lips", "Lipliner", "lipliner"},
                {"Eyes", "Color", "iriscolor"},
                {"Eyes", "Eyebrow", "eyebrow"},
                {"Eyes", "EyeReflection", "eye_reflection"},
                {"Eyes", "ui_eye_brighten", "brighten"},
                {"Design", "stickers", "stickers"},
                {"Design", "animation", "animation"},
        };
        for (String[] panel : panels) {
            String feature = panel[1] == null ? "" : FeatureCodes.nameForKey(panel[1]);
            MakeupEditorTest.openPanel(editor, panel[0], feature);
            assertTrue(panel[2], PrefHelper.isHelpInfoShown(editor, panel[2]));
            assertEquals(panel[2], 1, helpDialogs());
            closeHelp(editor);
            editor.findViewById(R.id.makeup_panel_close).performClick();
            MakeupEditorTest.openPanel(editor, panel[0], feature);
            assertEquals(panel[2], 0, helpDialogs());
            editor.findViewById(R.id.makeup_panel_close).performClick();
        }
        // The foundation pro tip and the animation list's hint came after their videos, once each.
        assertTrue(PrefHelper.isHelpInfoShown(editor, "foundation_pro_guide"));
        assertTrue(PrefHelper.isHelpInfoShown(editor, "animation_guide"));
    }
}
