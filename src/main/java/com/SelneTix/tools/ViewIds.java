package com.SelneTix.tools;

import com.jalsario.video.R;

/**
 * View ids inside shared layouts.
 */
public final class ViewIds {
    /** The text under the spinner in {@link LayoutIds#loadingDialog}. */
    public static final int loadingText = R.id.loading_text;
}
