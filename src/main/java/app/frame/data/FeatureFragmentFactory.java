/*
 * Maps feature keys to fragment tags and tags to new fragment instances. fragmentTagFor turns a
 * key into a tag beginning with "featureFragment", and createFragment turns such a tag back into a
 * fragment, so the two methods must list the same tag strings. Several keys share one tag and
 * therefore one fragment class. accepts claims every tag with the prefix, including ones
 * createFragment does not know, for which it returns null.
 */
package app.frame.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.adjust.AdjustFragment;
import app.adjust.AdjustGroupFragment;
import app.animation.ui.AnimationFragment;
import app.quavivik.MelriVanFragment;
import app.background.BackgroundFragment;
import config.ActivityConfig;
import app.content2.ContentFragment;
import app.expressions.ExpressionsFragment;
import app.frame.FrameFragment;
import app.layout.ui.LayoutPickerFragment;
import app.makeup4.MakeupConfigHelper;
import app.teeth.TeethSparkleFragment;
import app.textedit.TextEditorFragment;

import com.arcsoft.perfect365.FragmentProvider;
import com.jalsario.video.feature.makeup.visual.contour.ContourFragment;

import feature.picker.FeatureSelectionFragment;

import filter.ui.FilterFragment;

import makeup.ui.BlushFragment;
import makeup.ui.BronzerFragment;
import makeup.ui.CirclesFragment;
import makeup.ui.ColorFragment;
import makeup.ui.EyeBrightenFragment;
import makeup.ui.EyebrowFragment;
import makeup.ui.EyelashFragment;
import makeup.ui.EyeReflectionFragment;
import makeup.ui.FoundationFragment;
import makeup.ui.GlitterFragment;
import makeup.ui.GroupFragment;
import makeup.ui.LinerFragment;
import makeup.ui.LiplinerFragment;
import makeup.ui.LipstickFragment;
import makeup.ui.RealHairFragment;
import makeup.ui.ShadowFragment;
import makeup.ui.TattooFragment;

import segment.SegmentEngine;

public class FeatureFragmentFactory implements FragmentProvider {

    /**
     * Returns the empty string for null, empty or unknown keys; accepts rejects that tag because
     * it lacks the prefix, and createFragment returns null for it.
     */
    public static String fragmentTagFor(String key) {
        String tag = "";
        if (!TextUtils.isEmpty(key)) {
            // Runs before the switch, so any key this helper accepts gets the eye-brighten tag
            // even if it also matches a case below.
            if (MakeupConfigHelper.isEyeBrighten(key)) {
                return "featureFragment_ui_eye_brighten";
            }
            // The isEmpty guard matters here because switching on a null String throws
            // NullPointerException.
            switch (key) {
                case "Lashes":
                    tag = "featureFragment_Lashes";
                    break;
                case "Liners":
                    tag = "featureFragment_Liners";
                    break;
                // All of these lip keys share one tag, so one LipstickFragment serves each lip
                // finish.
                case "ui_lipstick":
                case "Shimmer":
                case "Metallic":
                case "Gloss":
                case "Matte":
                case "Lipstick":
                case "Lipstickex":
                    tag = "featureFragment_ui_lipstick";
                    break;
                case "Circles":
                // Circles and both concealer keys share the UIEyeConcealer tag, which
                // createFragment maps to CirclesFragment.
                case "UIEyeConcealer":
                case "EyeColorConcealer":
                    tag = "featureFragment_UIEyeConcealer";
                    break;
                case "Shadow":
                    tag = "featureFragment_Shadow";
                    break;
                case "Tattoo":
                    tag = "featureFragment_Tattoo";
                    break;
                case "ui_shape_face":
                case "ui_shape_nose":
                case "ui_shape_eye":
                case "ui_shape_lip":
                case "ui_shape_eyebrow":
                    // The key is appended to the tag, e.g. "ui_shape_nose" gives
                    // "featureFragment_shapePronose", so createFragment can strip the 24-character
                    // prefix and recover the key.
                    tag = "featureFragment_shapePro" + key;
                    break;
                case "Freckles":
                    tag = "featureFragment_Freckles";
                    break;
                case "GlitterLow":
                case "Glitter":
                case "GlitterUp":
                    tag = "featureFragment_Glitter";
                    break;
                case "ReplaceBackground":
                    tag = "featureFragment_ReplaceBackground";
                    break;
                // All five foundation keys share one tag, so FoundationFragment handles each of
                // them.
                case "Foundation_matte":
                case "ui_foundation":
                case "Foundation":
                case "Foundation_dewy":
                case "Foundation_cushion":
                    tag = "featureFragment_ui_foundation";
                    break;
                case "layout":
                    tag = "featureFragment_layout";
                    break;
                case "overlay":
                    tag = "featureFragment_overlay";
                    break;
                case "Dimples":
                    tag = "featureFragment_Dimples";
                    break;
                case "EyeReflection":
                    tag = "featureFragment_EyeReflection";
                    break;
                case "RealHair":
                    tag = "featureFragment_RealHair";
                    break;
                // highlight and countour map to the numeric suffixes 1 and 2, which createFragment
                // turns into the argument for ContourFragment.newInstance.
                case "highlight":
                    tag = "featureFragment_1";
                    break;
                case "countour":
                    tag = "featureFragment_2";
                    break;
                case "TeethSparkle":
                    tag = "featureFragment_TeethSparkle";
                    break;
                case "1501":
                    tag = "featureFragment_1501";
                    break;
                case "Blush":
                    tag = "featureFragment_Blush";
                    break;
                case "Color":
                    tag = "featureFragment_Color";
                    break;
                case "frame":
                    tag = "featureFragment_frame";
                    break;
                case "Eyebrow":
                    tag = "featureFragment_Eyebrow";
                    break;
                case "Beauty_mole":
                    tag = "featureFragment_Beauty_mole";
                    break;
                case "animation":
                    tag = "featureFragment_animation";
                    break;
                case "Lipliner":
                    tag = "featureFragment_Lipliner";
                    break;
                case "stickers":
                    tag = "featureFragment_stickers";
                    break;
                case "quavivik":
                    tag = "featureFragment_quavivik";
                    break;
                case "Bronzer":
                    tag = "featureFragment_Bronzer";
                    break;
                case "Expressions":
                    tag = "featureFragment_Expressions";
                    break;
                // This single tag leads to one of two fragments, chosen in createFragment from
                // device support.
                case "AdjustGroup":
                    tag = "featureFragment_AdjustGroup";
                    break;
                case "ui_filter":
                    tag = "featureFragment_ui_filter";
                    break;
                default:
                    break;
            }
        }
        return tag;
    }

    /**
     * Compares the tag with each known tag in turn and returns a new instance for the first match,
     * so each call builds a fresh fragment. Adding a key means adding its tag both here and in
     * fragmentTagFor.
     */
    @Override
    public Fragment createFragment(@NonNull String tag) {
        if ("featureFragment_Color".equals(tag)) {
            return ColorFragment.newInstance();
        }
        if ("featureFragment_Lipliner".equals(tag)) {
            return LiplinerFragment.newInstance();
        }
        if ("featureFragment_Eyebrow".equals(tag)) {
            return EyebrowFragment.newInstance();
        }
        if ("featureFragment_Expressions".equals(tag)) {
            return ExpressionsFragment.Companion.newInstance();
        }
        // Both contour tags share ContourFragment and differ only in the int passed to it.
        if ("featureFragment_1".equals(tag)) {
            return ContourFragment.newInstance(1);
        }
        if ("featureFragment_2".equals(tag)) {
            return ContourFragment.newInstance(2);
        }
        if ("featureFragment_UIEyeConcealer".equals(tag)) {
            return CirclesFragment.newInstance();
        }
        if ("featureFragment_EyeReflection".equals(tag)) {
            return EyeReflectionFragment.newInstance();
        }
        if ("featureFragment_ui_eye_brighten".equals(tag)) {
            return EyeBrightenFragment.newInstance();
        }
        if ("featureFragment_Glitter".equals(tag)) {
            return GlitterFragment.newInstance();
        }
        if ("featureFragment_ui_foundation".equals(tag)) {
            return FoundationFragment.newInstance();
        }
        if ("featureFragment_ui_lipstick".equals(tag)) {
            return LipstickFragment.newInstance();
        }
        if ("featureFragment_Tattoo".equals(tag)) {
            return TattooFragment.Companion.newInstance();
        }
        if ("featureFragment_Lashes".equals(tag)) {
            return EyelashFragment.newInstance();
        }
        if ("featureFragment_Blush".equals(tag)) {
            return BlushFragment.newInstance();
        }
        if ("featureFragment_Shadow".equals(tag)) {
            return ShadowFragment.newInstance();
        }
        if ("featureFragment_RealHair".equals(tag)) {
            return RealHairFragment.newInstance();
        }
        if ("featureFragment_Bronzer".equals(tag)) {
            return BronzerFragment.newInstance();
        }
        if ("featureFragment_Liners".equals(tag)) {
            return LinerFragment.newInstance();
        }
        if ("featureFragment_AdjustGroup".equals(tag)) {
            // The choice is made when the fragment is created, so the same tag yields
            // AdjustFragment where SegmentEngine reports Vulkan support and AdjustGroupFragment
            // elsewhere.
            if (SegmentEngine.getInstance().isVulkanSupported()) {
                return AdjustFragment.newInstance();
            }
            return AdjustGroupFragment.Companion.newInstance();
        }
        if ("featureFragment_ui_filter".equals(tag)) {
            return FilterFragment.Companion.newInstance();
        }
        // overlay and stickers share ContentFragment, which receives the content type string.
        if ("featureFragment_overlay".equals(tag)) {
            return ContentFragment.Companion.create("overlay");
        }
        if ("featureFragment_stickers".equals(tag)) {
            return ContentFragment.Companion.create("stickers");
        }
        // A prefix test is needed because the tag ends with a variable shape key; e.g.
        // "featureFragment_shapeProui_shape_eye" gives a GroupFragment for "ui_shape_eye".
        if (tag.startsWith("featureFragment_shapePro")) {
            // strip the "featureFragment_shapePro" prefix to get the shape key
            return GroupFragment.newInstance(tag.substring(24));
        }
        if ("featureFragment_animation".equals(tag)) {
            return AnimationFragment.Companion.newInstance();
        }
        if ("featureFragment_frame".equals(tag)) {
            return FrameFragment.Companion.newInstance();
        }
        if ("featureFragment_1501".equals(tag)) {
            return TextEditorFragment.newInstance();
        }
        if ("featureFragment_layout".equals(tag)) {
            return LayoutPickerFragment.newInstance();
        }
        if ("featureFragment_quavivik".equals(tag)) {
            return MelriVanFragment.newInstance();
        }
        // Freckles, Dimples and Beauty_mole reuse FeatureSelectionFragment, each passing its own
        // key.
        if ("featureFragment_Freckles".equals(tag)) {
            return FeatureSelectionFragment.newInstance("Freckles");
        }
        if ("featureFragment_Dimples".equals(tag)) {
            return FeatureSelectionFragment.newInstance("Dimples");
        }
        if ("featureFragment_Beauty_mole".equals(tag)) {
            return FeatureSelectionFragment.newInstance("Beauty_mole");
        }
        if ("featureFragment_ReplaceBackground".equals(tag)) {
            return BackgroundFragment.newInstance();
        }
        if ("featureFragment_TeethSparkle".equals(tag)) {
            return TeethSparkleFragment.Companion.newInstance();
        }
        // Reached for the empty tag from fragmentTagFor and for any prefixed tag not listed above.
        return null;
    }

    /**
     * Uses the same prefix test as FeatureFragmentFilter; an accepted tag can still make
     * createFragment return null, and a null tag throws.
     */
    @Override
    public boolean accepts(@NonNull String fragmentTag) {
        return fragmentTag.startsWith("featureFragment");
    }

    private ActivityConfig config;

    public FeatureFragmentFactory(ActivityConfig config) {
        this.config = config;
    }

}
