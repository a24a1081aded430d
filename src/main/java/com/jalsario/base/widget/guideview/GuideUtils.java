package com.jalsario.base.widget.guideview;

import android.graphics.Rect;
import android.view.View;

/**
 * Geometry helpers for guide overlays.
 */
public final class GuideUtils {
    private GuideUtils() {
    }

    /**
     * The view's bounds in window coordinates, moved by ({@code -offsetX}, {@code -offsetY}) so
     * they are relative to a mask placed at that offset.
     */
    public static Rect getViewRect(View view, int offsetX, int offsetY) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        rect.offset(-offsetX, -offsetY);
        return rect;
    }
}
