/*
 * Draws a dashed vertical line down the left edge of the view. The paint is set up once in the
 * constructor, and the path is rebuilt on each draw from the measured height, so the line follows
 * size changes.
 */
package com.elbedor.fi.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import androidx.annotation.ColorRes
import org.jetbrains.anko.dip

/**
 * 縦の破線を描く View
 */
class VerticalDashView(context: Context, @ColorRes colorRes: Int): View(context) {
    companion object {
        const val WIDTH_DP = 4
    }

    private val dashLength = context.dip(2).toFloat()
    private val dashWidth = context.dip(WIDTH_DP).toFloat()
    private val dashGap = context.dip(4).toFloat()

    private val paint: Paint = Paint()
    private val path: Path

    init {
        paint.color = context.getColor(colorRes)
        paint.style = Paint.Style.STROKE
        // The dash pattern is 2dp drawn, then 4dp blank, repeating from the top with no phase
        // offset.
        paint.pathEffect = DashPathEffect(floatArrayOf(dashLength, dashGap), 0f)
        paint.strokeWidth = dashWidth
        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        // The stroke is centred on x = 0, so only half of WIDTH_DP lies inside the view bounds.
        path.moveTo(0f, 0f)
        path.lineTo(0f, measuredHeight.toFloat())
        canvas.drawPath(path, paint)
    }
}
