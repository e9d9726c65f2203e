/*
 * Builds a hit-test predicate that checks screen points against one touch event.
 */
package com.elbedor.fi.fragment

import android.graphics.Point
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Each axis must differ by under 48, so a touch at (140,60) hits the point (100,100).
 */
fun isPointTouched(motionEvent: MotionEvent): (Point) -> Boolean {
    return { point: Point ->
        abs(point.x - motionEvent.x) < 48f && abs(point.y - motionEvent.y) < 48f
    }
}
