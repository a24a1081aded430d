// Stand-in for the app's custom com.flyco.tablayout.SlidingTabLayout (no registry serves it):
// a horizontal strip of text tabs bound to a list of tab.Category, with only the members the app calls.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tab.Category;
import tab.TabListener;

/**
 * Builds a horizontal scrolling row of text tabs, one RelativeLayout around a TextView for each
 * Category given to setTabData, which rebuilds the row and clamps currentTab into range (0 when
 * the list is empty). The list and the row's children share their indices. A click on the current
 * tab reports onTabReselect, and a click on any other tab restyles the row and reports
 * onTabSelect. setCurrentTab switches tabs without telling the listener and scrolls that tab
 * toward the centre.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout container;
    private final List<Category> tabs = new ArrayList<>();
    private TabListener listener;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabListener(TabListener listener) {
        this.listener = listener;
    }

    public void setTabData(List<? extends Category> data) {
        tabs.clear();
        container.removeAllViews();
        if (data != null) tabs.addAll(data);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, 0, pad, 0);
            // Each tab is a RelativeLayout holding its text, so callers can add a badge beside it.
            RelativeLayout tabView = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tabView.addView(tv, textParams);
            tabView.setOnClickListener(v -> onTabClick(index));
            container.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentTab = Math.max(0, Math.min(currentTab, tabs.size() - 1));
        updateTabStyles();
    }

    private void onTabClick(int index) {
        Category tab = tabs.get(index);
        if (index == currentTab) {
            if (listener != null) listener.onTabReselect(tab);
            return;
        }
        currentTab = index;
        updateTabStyles();
        if (listener != null) listener.onTabSelect(tab);
    }

    /** Marks the given tab as current without telling the listener. */
    public void setCurrentTab(Category category) {
        int index = tabs.indexOf(category);
        if (index < 0) return;
        currentTab = index;
        updateTabStyles();
        final View child = container.getChildAt(index);
        if (child != null) post(() -> smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Category getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** The view of the given tab (a RelativeLayout around its text), or null when it has none. */
    public View getTabView(Category category) {
        int index = tabs.indexOf(category);
        return index < 0 ? null : container.getChildAt(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void updateTabStyles() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tv = (TextView) ((RelativeLayout) container.getChildAt(i)).getChildAt(0);
            boolean selected = i == currentTab;
            tv.setSelected(selected);
            tv.setTextColor(selected ? Color.BLACK : Color.GRAY);
            tv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
