/*
 * Default reaction to a sticker control gesture: down and up do nothing, and each move asks the
 * hosting view to rescale its selected sticker from the event.
 */
package com.jalsario.sticker.visual.sticker;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DefaultStickerTouchListener implements StickerTouchListener {
    @Override
    public void onDown(FrameLayout layout, MotionEvent event) {
    }

    @Override
    public void onMove(FrameLayout layout, MotionEvent event) {
        // A layout of any other type ignores the move.
        if (layout instanceof StickerView2) {
            ((StickerView2)layout).moveSelectedSticker(event);
        } else if (layout instanceof StickerView) {
            ((StickerView)layout).moveSelectedSticker(event);
        }

    }

    @Override
    public void onUp(FrameLayout layout, MotionEvent event) {
    }
}
