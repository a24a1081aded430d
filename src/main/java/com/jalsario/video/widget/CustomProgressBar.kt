/*
 * Draws a horizontal progress bar made of a rounded track with a gradient-filled rounded bar over
 * it. The bar's width is `progress` percent of the view width. Colours, corner radius and the
 * starting progress come from XML attributes. Each setter stores its value and calls `invalidate`,
 * and `onDraw` rebuilds the gradient from the current state.
 */
package com.jalsario.video.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import ui.attrs.StyleableAttrs

class CustomProgressBar @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) : View(context, set, defStyle) {

    /**
     * Read in `onDraw` as a percentage of width; on a 300px view, 40 gives a 120px bar.
     */
    private var progress = 0
    private var startColor = Color.BLUE
    private var endColor = Color.CYAN
    private var trackColor = Color.LTGRAY
    private var cornerRadius = 20f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        // Index 0 is the track colour, 1 the corner radius, 2 the progress, 3 the end colour and 4
        // the start colour.
        val attributes = context.theme.obtainStyledAttributes(set, StyleableAttrs.CustomProgressBar, 0, 0)
        try {
            progress = attributes.getInt(2, 0)
            startColor = attributes.getColor(4, Color.BLUE)
            endColor = attributes.getColor(3, Color.CYAN)
            trackColor = attributes.getColor(0, Color.LTGRAY)
            cornerRadius = attributes.getDimension(1, 20f)
        } finally {
            attributes.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()
        // The track runs from 0.1h+2 down to 0.8h, which on a 50px view is 7 to 40.
        val trackHeight = height * 0.8f

        trackPaint.color = trackColor
        canvas.drawRoundRect(
            0f, (height - trackHeight) / 2f + 2,
            width, trackHeight,
            cornerRadius, cornerRadius,
            trackPaint
        )

        val progressWidth = width * progress / 100
        // The gradient spans only the filled width, so the full start-to-end colour range always
        // shows within the bar.
        val gradient = LinearGradient(
            0f, 0f, progressWidth, 0f,
            startColor, endColor,
            Shader.TileMode.CLAMP
        )
        progressPaint.shader = gradient
        // Narrower than the radius, the bar is drawn as a circle of diameter `progressWidth`,
        // centred vertically. With radius 20 and width 12, that is radius 6 at (6, h/2); zero
        // progress gives radius 0.
        if (progressWidth < cornerRadius) {
            canvas.drawCircle((progressWidth / 2), height / 2, progressWidth / 2, progressPaint)
        } else {
            canvas.drawRoundRect(
                0f, 0f,
                progressWidth, height,
                cornerRadius, cornerRadius,
                progressPaint
            )
        }

    }

    /**
     * This recolours the track instead of the view's background.
     */
    override fun setBackgroundColor(color: Int) {
        trackColor = color
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidate()
    }
}
