/*
 * A horizontal row of dot images whose selected state marks one position. The init block reads
 * count, initial index and image from XML attributes, builds the dots, then applies the index.
 * setSelectIndex flips isSelected on every dot, so each background drawable can show its selected
 * state.
 */
package com.jalsario.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.SelneTix.tools.DensityUtils
import resources.ids.ImageResources
import resources.StyleableResources

class CustomIndicator(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : LinearLayout(context, attrs, defStyle) {
    private val indicators = ArrayList<ImageView>()
    private var indicatorResId = 0

    init {
        val defaultResId = ImageResources.indicatorDot
        indicatorResId = defaultResId
        orientation = HORIZONTAL
        val ta = attrs?.let { context.obtainStyledAttributes(it, StyleableResources.CustomIndicator) }
        // Three dots are built when attrs is null or the attribute is absent.
        val indicatorCount = ta?.getInt(StyleableResources.CustomIndicator_markCount, 3) ?: 3
        // With no attrs the index is 0; with attrs but no value it is 3.
        val selectIndex = ta?.getInt(StyleableResources.CustomIndicator_default_selected, 3) ?: 0
        indicatorResId = ta?.getResourceId(StyleableResources.CustomIndicator_indicatorSrc, defaultResId) ?: defaultResId
        ta?.recycle()
        addIndicators(indicatorCount)
        // Index 0 and values at or beyond the count are not applied here, leaving every dot
        // unselected.
        if (selectIndex in 1 until indicatorCount) {
            setSelectIndex(selectIndex)
        }
    }

    private fun addIndicators(count: Int) {
        for (i in 0 until count) {
            val imageView = ImageView(context)
            imageView.setBackgroundResource(indicatorResId)
            // Each dot is 7dp square; every dot after the first gets a 10dp left gap.
            val layoutParams = LayoutParams(
                DensityUtils.dip2px(
                    context,
                    7f
                ), DensityUtils.dip2px(context, 7f)
            )
            if (i != 0) {
                layoutParams.leftMargin = DensityUtils.dip2px(context, 10f)
            }
            imageView.layoutParams = layoutParams
            indicators.add(imageView)
            addView(imageView)
        }
    }

    fun setSelectIndex(selectIndex: Int) {
        // Out-of-range indices are ignored and the previous selection stays.
        if (selectIndex in 0 until indicators.size) {
            for (i in indicators.indices) {
                val imageView = indicators[i]
                imageView.isSelected = i == selectIndex
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
}
