package resources;

import com.jalsario.video.R;

/**
 * Styleable attribute arrays and indexes read by the app's custom views.
 */
public final class StyleableResources {
    public static final int[] CustomIndicator = R.styleable.CustomIndicator;
    public static final int CustomIndicator_markCount = R.styleable.CustomIndicator_markCount;
    public static final int CustomIndicator_default_selected = R.styleable.CustomIndicator_default_selected;
    public static final int CustomIndicator_indicatorSrc = R.styleable.CustomIndicator_indicatorSrc;
}
