package ui.attrs;

import com.jalsario.video.R;

/**
 * Attribute arrays of the app's custom views (res/values/editor.xml declare-styleable). Each view reads its
 * attributes by position in its array, so the attr order inside each declare-styleable matters.
 */
public final class StyleableAttrs {
    public static final int[] FeatureLayout = R.styleable.FeatureLayout;
    public static final int[] CustomProgressBar = R.styleable.CustomProgressBar;
    public static final int[] LineInfoView = R.styleable.LineInfoView;
    public static final int[] roundLayerMaskAttrs = R.styleable.roundLayerMaskAttrs;
    public static final int[] styleableHorizontalSeekBar = R.styleable.styleableHorizontalSeekBar;
    public static final int[] styleableHorizontalSeekBarLayout = R.styleable.styleableHorizontalSeekBarLayout;
    public static final int[] templateButtonAttrs = R.styleable.templateButtonAttrs;
    public static final int[] rangeSliderAttrs = R.styleable.rangeSliderAttrs;
    public static final int[] HintTextView = R.styleable.HintTextView;
    public static final int[] trimRatioViewAttrs = R.styleable.trimRatioViewAttrs;
    public static final int[] SelectorItem = R.styleable.SelectorItem;
    public static final int[] thumbnailPlayBarAttrs = R.styleable.thumbnailPlayBarAttrs;
    public static final int[] ArrowView = R.styleable.ArrowView;
    public static final int[] IntensityBar = R.styleable.IntensityBar;
    public static final int[] CustomRatioImageView = R.styleable.CustomRatioImageView;
    /** The vertical seek bars read the same attributes, by the same positions, as the horizontal one. */
    public static final int[] VERTICAL_SEEK_BAR = R.styleable.styleableHorizontalSeekBar;

    private StyleableAttrs() {
    }
}
