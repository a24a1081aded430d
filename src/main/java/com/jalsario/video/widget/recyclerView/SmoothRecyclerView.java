/*
 * Horizontal RecyclerView that scrolls a chosen item into view with neighbours showing, using its
 * own SpeedLinearLayoutManager for a fixed smooth-scroll speed. scrollToPositionSmart is the entry
 * point, and when useNewSmooth is set it hands off to scrollToPositionOffset, which follows the
 * same plan but clamps at the list ends. Both read the visible range and push the target outward
 * by pullNum items so items past the chosen one also show. They animate only when the target lies
 * within scrollMaxNum items of the visible edge, and otherwise jump. pullNum, scrollMaxNum and
 * useNewSmooth are plain fields read on each call, so setters take effect on the next scroll.
 */
package com.jalsario.video.widget.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothRecyclerView extends RecyclerView {

    /**
     * Kept so the scroll methods can read visible positions without casting getLayoutManager(); a
     * manager passed to setLayoutManager directly is not tracked here.
     */
    private SpeedLinearLayoutManager speedLayoutManager;
    /**
     * Number of items the scroll target is pushed outward past the chosen item, so that many
     * neighbours come into view; 0 scrolls to the item itself.
     */
    private int pullNum       = 1;
    /**
     * Largest distance, in items, from the visible edge that is still animated; farther targets
     * jump with scrollToPosition.
     */
    private int scrollMaxNum  = 2;
    /**
     * False by default, selecting the scrollToPositionSmart path; true routes through
     * scrollToPositionOffset.
     */
    private boolean useNewSmooth;

    public SmoothRecyclerView(Context context) {
        this(context, null);
    }

    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The manager must exist before setMSPerPixel, because the speed is stored on the manager,
        // not on this view.
        initLayoutManager(context,RecyclerView.HORIZONTAL);
        setMSPerPixel(0.625f);
    }

    /**
     * Differs from scrollToPositionSmart in three ways: the pulled target is clamped to the list
     * ends instead of the pull being skipped, targets strictly inside the visible range are
     * animated, and with nothing laid out the second-to-last item maps onto the last one.
     */
    private synchronized void scrollToPositionOffset(int pos, boolean smooth) {
        if (getAdapter() == null || pos < 0 || pos >= getAdapter().getItemCount() || speedLayoutManager == null) {
            return;
        }
        int firstItemPosition = speedLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition  = speedLayoutManager.findLastVisibleItemPosition();
        boolean needSmooth = false;

        // Exactly one visible item (first == last) skips all adjustment: needSmooth stays false
        // and pos is jumped to as given.
        if (firstItemPosition == -1 || lastItemPosition == -1 ||
                (lastItemPosition - firstItemPosition) != 0) {

            // Nothing is laid out, so no distance can be measured and the result is always a jump.
            // Example with 10 items and pullNum 1: pos 8 becomes 9, pos 9 stays 9, pos 5 becomes
            // 4, pos 0 stays 0.
            if (firstItemPosition == -1 || lastItemPosition == -1) {
                int itemCount = getAdapter().getItemCount();
                int shortSidePull = pullNum;
                if (pos == itemCount - 2) {
                    pos = itemCount - 1;
                } else if ((pos - shortSidePull) != itemCount - 1 - shortSidePull && (pos - shortSidePull) >= 0) {
                    pos = pos - shortSidePull;
                }
            } else if (pos <= firstItemPosition) {
                //item 处于屏幕左部分
                needSmooth = firstItemPosition - pos <= scrollMaxNum;
                // Example with first 5, pullNum 1 and scrollMaxNum 2: pos 4 is 1 away, so it
                // animates, with target 3; pos 0 is held at 0 by the clamp.
                pos = Math.max(pos - pullNum, 0);
            } else if (pos >= lastItemPosition) {
                //item 处于屏幕右部分
                int itemCount = getAdapter().getItemCount();
                // Example with 10 items, last 6, pullNum 1 and scrollMaxNum 2: pos 8 animates to
                // 9; pos 9 is clamped to 9 and jumps, since 9 - 6 = 3.
                needSmooth = pos - lastItemPosition <= scrollMaxNum;
                pos = Math.min(pos + pullNum, itemCount - 1);
            } else {
                if (pos == lastItemPosition - 1) {
                    pos = lastItemPosition - 1;
                }
                // A target strictly inside the visible range keeps its position and is animated
                // whenever smooth is requested.
                needSmooth = true;
            }
        }
        if (pos >= 0) {
            if (smooth && needSmooth) {
                smoothScrollToPosition(pos);
            } else {
                scrollToPosition(pos);
            }
        }
    }

    /**
     * A pull that would leave the list is skipped here, which leaves pos unchanged and forces a
     * jump. Targets strictly inside the visible range are also jumped to, not animated.
     */
    public synchronized void scrollToPositionSmart(int pos, boolean smooth) {
        if(useNewSmooth){
            scrollToPositionOffset(pos, smooth);
            return;
        }
        if (getAdapter() == null || pos < 0 || pos >= getAdapter().getItemCount() || speedLayoutManager == null) {
            return;
        }
        int first   = speedLayoutManager.findFirstVisibleItemPosition();
        int last    = speedLayoutManager.findLastVisibleItemPosition();

        boolean changePos = false;

        // A single visible item skips adjustment and jumps to pos.
        if (first == -1 || last == -1 || (last - first) != 0) {

            boolean normal = first != -1 && last != -1;

            if (normal) {
                if (pos <= first) {
                    //item 处于屏幕左部分
                    if ((pos - pullNum) >= 0) {
                        // Example with first 5, pullNum 1 and scrollMaxNum 2: pos 4 animates to 3;
                        // pos 0 cannot be pulled to -1, so it jumps to 0.
                        changePos = (first - pos) <= scrollMaxNum;
                        pos = pos - pullNum;
                    }
                } else if (pos >= last) {
                    //item 处于屏幕右部分
                    if (pos + pullNum < getAdapter().getItemCount()) {
                        // Example with 10 items and last 6: pos 8 animates to 9, while pos 9 would
                        // pull to 10, so it jumps to 9 unchanged.
                        changePos = pos - last <= scrollMaxNum;
                        pos = pos + pullNum;
                    }
                }
            } else {
                // Nothing is laid out: pull back by pullNum unless pos is the last item or the
                // pull would go below 0. changePos stays false, so this always jumps.
                if (pos - pullNum != getAdapter().getItemCount() - 1 - pullNum && (pos - pullNum) >= 0) {
                    pos = pos - pullNum;
                }
            }
        }

        if (pos >= 0) {
            if (smooth && changePos) {
                smoothScrollToPosition(pos);
            } else {
                scrollToPosition(pos);
            }
        }
    }

    /**
     * The new manager starts with msPerPixel 0, meaning the default smooth-scroll speed, so
     * setMSPerPixel must be called again after switching orientation.
     */
    public void initLayoutManager(Context context, int orientation) {
        speedLayoutManager = new SpeedLinearLayoutManager(context, orientation, false);
        super.setLayoutManager(speedLayoutManager);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return speedLayoutManager;
    }

    public int getPullNum(){
        return pullNum;
    }

    public int getScrollMaxNum(){
        return scrollMaxNum;
    }

    /**
     * The value is milliseconds per pixel, passed straight to the manager; 0 or below restores the
     * library's default speed.
     */
    public void setMSPerPixel(float originalDpi) {
        if (speedLayoutManager != null) {
            speedLayoutManager.setMSPerPixel(originalDpi);
        }
    }

    public void setPullNum(int num){
        this.pullNum = num;
    }

    public void setScrollMaxNum(int max){
        this.scrollMaxNum = max;
    }

    public void setUseNewSmooth(boolean useNewSmooth) {
        this.useNewSmooth = useNewSmooth;
    }
}
