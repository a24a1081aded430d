package com.SelneTix.tools;

import com.jalsario.video.R;

/**
 * Layout ids of shared views.
 */
public final class LayoutIds {
    /** The loading dialog's content (LoadingDialogFragment). */
    public static final int loadingDialog = R.layout.dialog_loading_fragment;
}
