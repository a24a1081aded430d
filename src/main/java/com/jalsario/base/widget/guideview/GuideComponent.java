/*
 * Supplies the view, x/y offsets, highlight padding and layout resource ids for one guide overlay
 * element.
 */
package com.jalsario.base.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface GuideComponent {
    View createView(LayoutInflater inflater);

    int getXOffset();

    int getYOffset();

    /**
     * 高亮位置的内边距
     */
    int[] getHighlightPadding();

    /**
     * 观察的Xml资源
     */
    int observeLayout();

    /**
     * 展示的Xml资源
     */
    int show();
}
