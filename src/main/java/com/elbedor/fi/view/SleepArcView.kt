/*
 * Draws a ring split into two stroked arcs: a nap arc and a sleep arc sized from napRatio. The
 * init block computes both arcs once, with a fixed gap between them. onDraw strokes each arc with
 * its own colour across the full view bounds, using one shared Paint whose colour is switched
 * between the two calls.
 */
package com.elbedor.fi.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.elbedor.fi.R
import org.jetbrains.anko.dip

@SuppressLint("ViewConstructor")
class SleepArcView(context: Context, napRatio: Float) : View(context) {
    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            strokeWidth = context.dip(42).toFloat()
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
    }
    val napArc: Arc
    val sleepArc: Arc

    data class Arc(val start: Float, val sweep: Float)

    init {
        val angleOffset = 180f
        val boundAngleOffset = 26f
        val totalSweep = 360f
        /**
         * napRatio is floored at 0.1 and has the gap subtracted, so 0.25 gives 90 − 26 = 64° and
         * any ratio under 0.1 gives 10°.
         */
        val napSweep = (napRatio.coerceAtLeast(0.1f) * totalSweep) - boundAngleOffset
        napArc = Arc(angleOffset, napSweep)
        /**
         * The sleep arc starts one gap past the nap arc's end, and its sweep takes what is left
         * after two gaps: for 0.25 it starts at 270° and sweeps 244°, and 64 + 26 + 244 + 26 =
         * 360.
         */
        sleepArc = Arc(
            angleOffset + boundAngleOffset + napSweep,
            totalSweep - napSweep - (2 * boundAngleOffset))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The Paint is lazy and shared, so its colour must be set before each drawArc call.
        paint.color = context.getColor(R.color.nap_purple)
        canvas.drawArc(0f, 0f, width.toFloat(), height.toFloat(), napArc.start, napArc.sweep, false, paint)
        paint.color = context.getColor(R.color.sleep_purple)
        canvas.drawArc(0f, 0f, width.toFloat(), height.toFloat(), sleepArc.start, sleepArc.sweep, false, paint)
    }
}
