package com.SelneTix.tools;

import com.jalsario.video.R;

/**
 * Style ids of shared views.
 */
public final class StyleIds {
    /** The loading dialog's theme (LoadingDialogFragment). */
    public static final int loadingDialogTheme = R.style.LoadingDialogTheme;
}
