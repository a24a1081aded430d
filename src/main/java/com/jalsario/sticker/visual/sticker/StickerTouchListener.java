/*
 * Callbacks a sticker control receives for a gesture's down, move and up, with the hosting layout.
 */
package com.jalsario.sticker.visual.sticker;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public interface StickerTouchListener {
    void onDown(FrameLayout layout, MotionEvent event);

    void onMove(FrameLayout layout, MotionEvent event);

    void onUp(FrameLayout layout, MotionEvent event);
}
