/*
 * Wraps a ViewPager so user swiping can be switched off and page-change animations take a fixed
 * time. Both touch handlers refuse events for an empty pager. Otherwise they defer to the
 * superclass only while allowUserScroll is true. setPageChangeDuration swaps the pager's private
 * scroller for a DurationScroller by reflection. If that fails, it prints the stack trace and
 * keeps the default scroller.
 */
package app.scroll;

import android.content.Context;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;

public class ControlledViewPager extends ViewPager {
    private boolean allowUserScroll = true;

    public ControlledViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int currentItem = getCurrentItem();
        int childCount = getChildCount();
        // Item 0 with no child views means nothing is laid out to swipe.
        if (currentItem == 0 && childCount == 0) {
            return false;
        }
        // When scrolling is off, super is never called, so the pager neither intercepts nor
        // handles the drag.
        return allowUserScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentItem = getCurrentItem();
        int childCount = getChildCount();
        if (currentItem == 0 && childCount == 0) {
            return false;
        }
        return allowUserScroll && super.onTouchEvent(event);
    }


    public void setAllowUserScrollable(boolean allowUserScroll) {
        this.allowUserScroll = allowUserScroll;
    }

    public void setPageChangeDuration(int duration) {
        try {
            // Replace the pager's private scroller to control the page change duration
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            // Needed because mScroller is private to ViewPager.
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(getContext(), duration);
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
