package ui

import android.graphics.drawable.GradientDrawable

/**
 * Settings for a [GradientDrawable] built by [buildDrawable]: fill colors (one is a solid fill,
 * several a gradient), corner radius and which corners are rounded (bits 1 top-left, 2 top-right,
 * 4 bottom-right, 8 bottom-left; 15 rounds all four).
 */
class DrawableConfig {
    private var colors: IntArray = intArrayOf(0)
    private var radius = 0f
    private var corners = 15

    fun colors(colors: IntArray) {
        this.colors = colors
    }

    fun cornerRadius(radius: Float) {
        this.radius = radius
    }

    fun cornerFlags(flags: Int) {
        corners = flags
    }

    internal fun build(): GradientDrawable = GradientDrawable().apply {
        val fill = this@DrawableConfig.colors
        if (fill.size == 1) setColor(fill[0]) else colors = fill
        fun r(bit: Int) = if (corners and bit != 0) radius else 0f
        cornerRadii = floatArrayOf(r(1), r(1), r(2), r(2), r(4), r(4), r(8), r(8))
    }
}

fun buildDrawable(block: DrawableConfig.() -> Unit): GradientDrawable =
    DrawableConfig().apply(block).build()
