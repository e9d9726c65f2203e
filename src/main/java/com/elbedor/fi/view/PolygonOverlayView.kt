/*
 * Draws a closed polygon through the given points in three passes: a blurred glow outside the
 * shape, a translucent fill and a 2dp outline, then a 4dp dot at each vertex. The ERROR state
 * switches every colour from yellow to red. Changing either property triggers a redraw.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.View
import com.elbedor.fi.R
import org.jetbrains.anko.dip

class PolygonOverlayView(context: Context) : View(context) {

    enum class State {
        NORMAL,
        ERROR,
    }

    var state = State.NORMAL
        set(value) {
            // Setting the current state again skips the redraw.
            if (field == value) return
            field = value
            invalidate()
        }

    var points: List<Point> = listOf()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {

        // The path is reused across draws, so it is cleared first; with no points it stays empty
        // and no dots are drawn.
        path.reset()

        points.forEachIndexed { index, point ->
            if (index == 0) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
            } else {
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
        }
        path.close()

        // Blurred glow outside the polygon
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.color = context.getColor(if (state == State.ERROR) R.color.red else R.color.fiYellow)
        paint.maskFilter = blurFilter
        canvas.drawPath(path, paint)

        // The reset clears the blur mask filter so that the fill and stroke are drawn sharp.
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.color = context.getColor(if (state == State.ERROR) R.color.red35 else R.color.yellow35)
        canvas.drawPath(path, paint)

        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dip(2).toFloat()
        paint.color = context.getColor(if (state == State.ERROR) R.color.red else R.color.fiYellow)
        canvas.drawPath(path, paint)

        // Dot at each point
        paint.reset()
        paint.style = Paint.Style.FILL
        paint.color = context.getColor(if (state == State.ERROR) R.color.red else R.color.fiYellow)

        points.forEach { point ->
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), dip(4).toFloat(), paint)
        }
    }

    /**
     * Allocated once, so onDraw creates no objects.
     */
    private val path = Path()
    private val paint = Paint()
    private val blurFilter = BlurMaskFilter(dip(32).toFloat(), BlurMaskFilter.Blur.OUTER)
}
