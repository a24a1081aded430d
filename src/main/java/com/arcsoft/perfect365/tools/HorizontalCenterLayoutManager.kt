package com.arcsoft.perfect365.tools

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class HorizontalCenterLayoutManager protected constructor() : LinearLayoutManager(null) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.e()) {
            return
        }
        val itemCount = e()
        if (itemCount == 0) {
            return
        }
        var width: Int
        var itemsWidth = 0
        // Every item is measured first to get the total row width.
        for (i in 0 until itemCount) {
            val itemView: View = recycler.getViewForPosition(i)
            F0(itemView, 0, 0)
            width = X(itemView)
            itemsWidth += width
        }
        // Items that don't fit fall back to the normal linear layout.
        if (itemsWidth + i0() + j0() > s0()) {
            super.onLayoutChildren(recycler, state)
            return
        }
        // All items fit: lay them out in a row centered horizontally
        var offsetX = (s0() - itemsWidth) / 2
        B(recycler)
        for (i in 0 until e()) {
            val child = recycler.getViewForPosition(i)
            i(child)
            F0(child, 0, 0)
            width = X(child)
            val height = W(child)
            // Each child starts where the previous one ended, so items sit with no gaps.
            D0(child, offsetX, 0, offsetX + width, height)
            offsetX += width
        }
    }
}
