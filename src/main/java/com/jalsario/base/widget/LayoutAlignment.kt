/*
 * Reduces a text Layout to one TextAlignment: each line's paragraph alignment and direction map to
 * LEFT, CENTER or RIGHT, and the distinct results become that value or MIXED.
 */
package com.jalsario.base.widget

import android.text.Layout

fun getAlignment(layout: Layout): TextAlignment = layout.resolveAlignment()

private fun Layout.resolveAlignment(): TextAlignment {
    if (lineCount == 0) return TextAlignment.LEFT
    return (0 until lineCount)
        .mapNotNull { getLineAlignment(it) }
        .distinct()
        .let { alignments ->
            when {
                // Lines resolving to LEFT, LEFT, CENTER leave two distinct values, so the result
                // is MIXED.
                alignments.size > 1 -> TextAlignment.MIXED
                else -> alignments.firstOrNull() ?: TextAlignment.LEFT
            }
        }
}

private fun Layout.getLineAlignment(index: Int): TextAlignment? {
    if (index < 0 || index >= lineCount) return null
    val isLtr = getParagraphDirection(index) == Layout.DIR_LEFT_TO_RIGHT
    val alignment = getParagraphAlignment(index)
    return when {
        alignment.name == "ALIGN_RIGHT" -> TextAlignment.RIGHT
        alignment.name == "ALIGN_LEFT" -> TextAlignment.LEFT
        alignment == Layout.Alignment.ALIGN_CENTER -> TextAlignment.CENTER
        // NORMAL and OPPOSITE depend on paragraph direction, so in right-to-left text NORMAL gives
        // RIGHT and OPPOSITE falls to LEFT.
        isLtr && alignment == Layout.Alignment.ALIGN_NORMAL -> TextAlignment.LEFT
        isLtr && alignment == Layout.Alignment.ALIGN_OPPOSITE -> TextAlignment.RIGHT
        alignment == Layout.Alignment.ALIGN_NORMAL -> TextAlignment.RIGHT
        else -> TextAlignment.LEFT
    }
}
