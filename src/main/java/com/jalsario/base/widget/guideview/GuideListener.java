package com.jalsario.base.widget.guideview;

import android.graphics.Canvas;

/**
 * Told what a {@link GuideView} does: shown, highlight placed, mask drawn, dismissed.
 */
public interface GuideListener {
    void onShown();

    /** The highlight has been placed over the target view. */
    void onAnchorChanged(GuideBuilder.GuideAnchor anchor);

    /** Called after the mask has drawn itself, to draw more over it. */
    void onDrawMask(MaskView maskView, Canvas canvas);

    void onDismiss();
}
