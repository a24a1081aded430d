/*
 * A text view that, for multi-line layouts, reports a measured width equal to its widest line and
 * shifts drawing to match. onMeasure lets the superclass lay out first, then subtracts the unused
 * layout width. onDraw applies an offset only for CENTER or RIGHT alignment from getAlignment;
 * MIXED, single-line or already-tight layouts draw normally. The offset goes through drawShifted,
 * which also sets drawingWidth so getCompoundPaddingRight returns the offset while super.onDraw
 * runs.
 */
package com.jalsario.base.widget

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

/**
 * 多行文本时，将测量宽度收缩到最宽一行的宽度，并按对齐方式平移绘制。
 */

class AccurateWidthTextView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Non-null only between the set and reset inside drawShifted; any other time the real right
     * padding is used.
     */
    private var drawingWidth: Int? = null

    override fun getCompoundPaddingRight(): Int =
        drawingWidth ?: super.getCompoundPaddingRight()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout ?: return
        if (layout.lineCount >= 2) {
            val maxLineWidth = ceil(maxLineWidth(layout).toDouble()).toFloat().toInt()
            setMeasuredDimension(
                measuredWidth - (layout.width - maxLineWidth),
                measuredHeight
            )
        }
    }

    private fun maxLineWidth(layout: Layout): Float = (0 until layout.lineCount)
        .map { layout.getLineWidth(it) }
        .maxOrNull() ?: 0f

    override fun onDraw(canvas: Canvas) {
        val layout = layout
        if (layout == null || layout.lineCount < 2) {
            return super.onDraw(canvas)
        }

        val alignment = getAlignment(layout)
        if (alignment == com.jalsario.base.widget.TextAlignment.MIXED) {
            return super.onDraw(canvas)
        }

        val layoutWidth = layout.width
        val maxLineWidth = ceil(maxLineWidth(layout).toDouble()).toFloat().toInt()
        // Equal widths mean no line is shorter, so no shift is needed.
        if (layoutWidth == maxLineWidth) {
            return super.onDraw(canvas)
        }

        when (alignment) {
            com.jalsario.base.widget.TextAlignment.CENTER ->
                canvas.drawShifted((layoutWidth - maxLineWidth).negative() / 2) { can -> super.onDraw(can) }

            com.jalsario.base.widget.TextAlignment.RIGHT ->
                canvas.drawShifted((layoutWidth - maxLineWidth).negative()) { can -> super.onDraw(can) }

            else -> super.onDraw(canvas)
        }
    }

    private fun Canvas.drawShifted(requested: Int, block: (Canvas) -> Unit) {
        drawingWidth = requested
        save()
        translate(requested.toFloat(), 0.0f)
        block(this)
        // Cleared right after drawing so later padding queries and measurement see the normal
        // value again.
        drawingWidth = null
        restore()
    }

    private fun Int.negative() = (this) * -1
}
