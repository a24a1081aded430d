/*
 * Lays items out in a single row centered across the RecyclerView when all of them fit, and
 * otherwise hands off to LinearLayoutManager's own layout. onLayoutChildren first measures every
 * item to total their widths, then either delegates or places each item itself.
 */
package com.arcsoft.perfect365.tools

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalCenterLayoutManager protected constructor() : LinearLayoutManager(null) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // The pre-layout pass used for animations is skipped entirely.
        if (state.isPreLayout) {
            return
        }
        val itemCount = this.itemCount
        if (itemCount == 0) {
            return
        }
        var width: Int
        var itemsWidth = 0
        // Every item is fetched and measured, not only the visible ones.
        for (i in 0 until itemCount) {
            val itemView: View = recycler.getViewForPosition(i)
            measureChildWithMargins(itemView, 0, 0)
            width = getDecoratedMeasuredWidth(itemView)
            itemsWidth += width
        }
        // Example: three 100px items in a 500px view with no padding give 300 ≤ 500, so they are
        // centered and offsetX starts at 100.
        if (itemsWidth + paddingLeft + paddingRight > this.width) {
            super.onLayoutChildren(recycler, state)
            return
        }
        // All items fit: lay them out in a row centered horizontally
        var offsetX = (this.width - itemsWidth) / 2
        // Attached views are scrapped so the recycler can return them below when they are
        // re-added.
        detachAndScrapAttachedViews(recycler)
        for (i in 0 until this.itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            width = getDecoratedMeasuredWidth(child)
            val height = getDecoratedMeasuredHeight(child)
            // Each child sits at top 0 with its own measured height, directly after the previous
            // one.
            layoutDecoratedWithMargins(child, offsetX, 0, offsetX + width, height)
            offsetX += width
        }
    }
}
