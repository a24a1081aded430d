/*
 * Draws a one-line arrow as a quadratic curve between two diagonally opposite corners. The corners
 * are inset by `headOffset` so that the head fits, and a two-stroke head sits at the curve's end.
 * XML attributes choose the colour, the diagonal and its direction, and which side the curve bows
 * toward. The head's orientation is derived from the curve's end tangent, so it follows whichever
 * control point was chosen.
 */
package com.jalsario.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import ui.attrs.StyleableAttrs
import com.SelneTix.tools.DensityUtils
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class ArrowView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) : View(context, set, defStyle) {
    @ColorInt
    private var color : Int = Color.WHITE
    
    /**
     * With `CURVE_A` (1), the control point lies near `p1`'s x and `p2`'s y; any other value
     * mirrors it.
     */
    private val defaultCurveStyle = 0
    private val CURVE_A = 0x01
    
    private var curveStyle = defaultCurveStyle
    
    /**
     * Values read from attribute index 0. Any unknown value falls into the `else` branches, which
     * give the same geometry as `DIR_TOP_LEFT`.
     */
    private val DIR_TOP_LEFT = 0x01
    private val DIR_TOP_RIGHT = 0x02
    private val DIR_BOTTOM_LEFT = 0x03
    private val DIR_BOTTOM_RIGHT = 0x04
    
    private var direction = DIR_TOP_LEFT
    
    /**
     * Length of each head stroke, in pixels.
     */
    private val arrowLength = DensityUtils.dp2px(context, 16f)
    
    /**
     * 30°, the angle each head stroke makes with the reversed shaft.
     */
    private val headAngle = Math.PI / 6
    /**
     * sin(30°) is 0.5, so the inset is half a head stroke. For example, 16dp at density 2 gives
     * `arrowLength` 32px and an inset of 16px.
     */
    private var headOffset : Float = arrowLength * sin(headAngle).toFloat()
    
    init {
        set?.run {
            // Index 0 is the direction, 1 the colour and 2 the curve style. Without an
            // AttributeSet, the defaults stay white, style 0 and `DIR_TOP_LEFT`.
            val attr = context.obtainStyledAttributes(this, StyleableAttrs.ArrowView)
            color = attr.getColor(1, Color.WHITE)
            curveStyle = attr.getInt(2, defaultCurveStyle)
            direction = attr.getInt(0, DIR_TOP_LEFT)
            attr.recycle()
        }
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        //宽高没有可绘制的空间，拒绝绘制
        if (height < headOffset * 2 || width < headOffset * 2) {
            return
        }
        
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        // The stroke is 1.5dp, and a new Paint is built on every draw.
        paint.strokeWidth = DensityUtils.dp2px(context, 1.5f).toFloat()
        paint.color = color
        paint.isAntiAlias = true

        val path = Path()
        
        // `DIR_TOP_LEFT` runs from lower-left to upper-right, `DIR_TOP_RIGHT` from upper-left to
        // lower-right, `DIR_BOTTOM_LEFT` from upper-right to lower-left, and `DIR_BOTTOM_RIGHT`
        // from lower-right to upper-left.
        val p1 : PointF =
            when (direction) {
                DIR_TOP_LEFT-> PointF(headOffset, height - headOffset)
                DIR_TOP_RIGHT-> PointF(headOffset, headOffset)
                DIR_BOTTOM_LEFT-> PointF(width - headOffset, headOffset)
                DIR_BOTTOM_RIGHT-> PointF(width - headOffset, height - headOffset)
                else-> PointF(headOffset, height - headOffset)
            }
        path.moveTo(p1.x, p1.y)
        
        val p2 : PointF =
            when (direction) {
                DIR_TOP_LEFT-> PointF(width - headOffset, headOffset)
                DIR_TOP_RIGHT-> PointF(width - headOffset, height - headOffset)
                DIR_BOTTOM_LEFT-> PointF(headOffset, height - headOffset)
                DIR_BOTTOM_RIGHT-> PointF(headOffset, headOffset)
                else-> PointF(width - headOffset, headOffset)
            }
        
        // Take a 200×100 view with a 16px inset and `DIR_TOP_LEFT`, so `p1` is (16,84) and `p2` is
        // (184,16). `CURVE_A` gives p = (16·0.75+184·0.25, 84·0.25+16·0.75) = (58,33). The other
        // style gives (142,67).
        val p = if (curveStyle == CURVE_A) {
            PointF((p1.x * 0.75 + p2.x * 0.25).toFloat(), (p1.y * 0.25 + p2.y * 0.75).toFloat())
        } else {
            PointF((p1.x * 0.25 + p2.x * 0.75).toFloat(), (p1.y * 0.75 + p2.y * 0.25).toFloat())
        }
        
        // A quadratic's tangent at its end runs from the control point to the end point. That is
        // why the head is aimed along p→p2 rather than p1→p2.
        path.quadTo(p.x, p.y, p2.x, p2.y)
        
        canvas?.drawPath(path, paint)
        
        // 绘制箭头
        val angle = Math.atan(abs((p2.x - p.x).toDouble() / (p2.y - p.y)))
        
        val arrowPoint1 = PointF()
        val arrowPoint2 = PointF()

        // Each head point lies `arrowLength` back from `p2`, at `headAngle` either side of the
        // reversed shaft. Each branch carries the x/y signs for one direction's quadrant.
        when (direction) {
            DIR_TOP_RIGHT -> {
                if (angle >= headAngle) {
                    arrowPoint1.x = p2.x - arrowLength * sin(angle - headAngle).toFloat()
                    arrowPoint1.y = p2.y - arrowLength * cos(angle - headAngle).toFloat()
                    
                    if (angle < Math.PI / 2 - headAngle) {
                        arrowPoint2.x = p2.x - arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                        arrowPoint2.y = p2.y - arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                    } else {
                        arrowPoint2.x = p2.x - arrowLength * cos(angle + headAngle - Math.PI / 2).toFloat()
                        arrowPoint2.y = p2.y + arrowLength * sin(angle + headAngle - Math.PI / 2).toFloat()
                    }
                } else {
                    arrowPoint1.x = p2.x + arrowLength * sin(headAngle - angle).toFloat()
                    arrowPoint1.y = p2.y - arrowLength * cos(headAngle - angle).toFloat()
                    
                    arrowPoint2.x = p2.x - arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                    arrowPoint2.y = p2.y - arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                }
            }
            DIR_BOTTOM_LEFT -> {
                if (angle >= headAngle) {
                    arrowPoint1.x = p2.x + arrowLength * sin(angle - headAngle).toFloat()
                    arrowPoint1.y = p2.y - arrowLength * cos(angle - headAngle).toFloat()
                    
                    if (angle < Math.PI / 2 - headAngle) {
                        arrowPoint2.x = p2.x + arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                        arrowPoint2.y = p2.y - arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                    } else {
                        arrowPoint2.x = p2.x + arrowLength * cos(angle + headAngle - Math.PI / 2).toFloat()
                        arrowPoint2.y = p2.y + arrowLength * sin(angle + headAngle - Math.PI / 2).toFloat()
                    }
                } else {
                    arrowPoint1.x = p2.x - arrowLength * sin(headAngle - angle).toFloat()
                    arrowPoint1.y = p2.y - arrowLength * cos(headAngle - angle).toFloat()

                    arrowPoint2.x = p2.x + arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                    arrowPoint2.y = p2.y - arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                }
            }
            DIR_BOTTOM_RIGHT -> {
                if (angle >= headAngle) {
                    arrowPoint1.x = p2.x + arrowLength * sin(angle - headAngle).toFloat()
                    arrowPoint1.y = p2.y + arrowLength * cos(angle - headAngle).toFloat()
                    
                    if (angle < Math.PI / 2 - headAngle) {
                        arrowPoint2.x = p2.x + arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                        arrowPoint2.y = p2.y + arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                    } else {
                        arrowPoint2.x = p2.x + arrowLength * cos(angle + headAngle - Math.PI / 2).toFloat()
                        arrowPoint2.y = p2.y - arrowLength * sin(angle + headAngle - Math.PI / 2).toFloat()
                    }
                } else {
                    arrowPoint1.x = p2.x - arrowLength * sin(headAngle - angle).toFloat()
                    arrowPoint1.y = p2.y + arrowLength * cos(headAngle - angle).toFloat()
                    
                    arrowPoint2.x = p2.x + arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                    arrowPoint2.y = p2.y + arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                }
            }
            else-> {
                // Here `arrowPoint1` is p2 + L·(−sin(a−h), cos(a−h)) and `arrowPoint2` is p2 +
                // L·(−sin(a+h), cos(a+h)). The splits at h and π/2−h only rewrite these terms so
                // that every trig argument stays non-negative.
                if (angle >= headAngle) {
                    arrowPoint1.x = p2.x - arrowLength * sin(angle - headAngle).toFloat()
                    arrowPoint1.y = p2.y + arrowLength * cos(angle - headAngle).toFloat()
                    
                    // With a ≈ 1.436 and h ≈ 0.524, a is not below π/2−h ≈ 1.047, so the `else`
                    // runs. With L = 32, `arrowPoint1` ≈ (158.7, 35.6) and `arrowPoint2` ≈ (154.4,
                    // 3.9).
                    if (angle < Math.PI / 2 - headAngle) {
                        arrowPoint2.x = p2.x - arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                        arrowPoint2.y = p2.y + arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                    } else {
                        arrowPoint2.x = p2.x - arrowLength * cos(angle + headAngle - Math.PI / 2).toFloat()
                        arrowPoint2.y = p2.y - arrowLength * sin(angle + headAngle - Math.PI / 2).toFloat()
                    }
                } else {
                    arrowPoint1.x = p2.x + arrowLength * sin(headAngle - angle).toFloat()
                    arrowPoint1.y = p2.y + arrowLength * cos(headAngle - angle).toFloat()
                    
                    arrowPoint2.x = p2.x - arrowLength * cos(Math.PI / 2 - angle - headAngle).toFloat()
                    arrowPoint2.y = p2.y + arrowLength * sin(Math.PI / 2 - angle - headAngle).toFloat()
                }
            }
        }

        // Both head strokes start at the curve's end and use the shaft's paint.
        canvas?.drawLine(p2.x, p2.y, arrowPoint1.x, arrowPoint1.y, paint)
        canvas?.drawLine(p2.x, p2.y, arrowPoint2.x, arrowPoint2.y, paint)
    }
}
