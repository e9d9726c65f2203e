/*
 * Draws a circle centred in the view, with a radius of half its shorter side. The circle is
 * painted in three passes: a blurred outer glow, a translucent fill and a 2dp outline. State picks
 * the red or the yellow colors. Assigning the current state again skips the redraw.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewManager

import com.elbedor.fi.R

import kotlin.math.min

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip

class CircleOverlayView @JvmOverloads constructor(context: Context) : View(context) {
    private val paint = Paint()
    /**
     * OUTER blur paints only outside the shape's edge with a 32dp radius. The filter is built once
     * and reused on every draw.
     */
    private val blurFilter = BlurMaskFilter(context.dip(32).toFloat(), BlurMaskFilter.Blur.OUTER)

    var state: State = State.NORMAL
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        canvas.apply {
            // Use the view's size, not the canvas's
            val centerX = this@CircleOverlayView.width / 2f
            val centerY = this@CircleOverlayView.height / 2f
            // For example, a 300x200 view gives a centre of (150, 100) and a radius of 100.
            val radius = min(centerX, centerY)
            paint.reset()
            paint.style = Paint.Style.FILL
            paint.color = context.getColor(if (state == State.ERROR) R.color.red else R.color.fiYellow)
            paint.maskFilter = blurFilter
            drawCircle(centerX, centerY, radius, paint)
            // Resetting between passes keeps the blur mask filter and earlier settings from
            // carrying into the fill and outline.
            paint.reset()
            paint.style = Paint.Style.FILL
            paint.color = context.getColor(if (state == State.ERROR) R.color.red35 else R.color.yellow35)
            drawCircle(centerX, centerY, radius, paint)
            paint.reset()
            // The stroke is centred on the radius, so half of its 2dp width lies outside the
            // circle.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = context.dip(2).toFloat()
            paint.color = context.getColor(if (state == State.ERROR) R.color.red else R.color.fiYellow)
            drawCircle(centerX, centerY, radius, paint)
        }
    }

    enum class State {
        NORMAL, ERROR
    }
}

fun ViewManager.circleOverlayView(init: CircleOverlayView.() -> Unit = {}) = ankoView({ CircleOverlayView(it) }, 0, init)
