/*
 * Counts the pack's ranked steps upward on screen every two seconds until the coroutine is
 * cancelled.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.extensions.startOfDay
import com.elbedor.fi.model.PackModel
import java.util.Date
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

internal suspend fun tickTotalSteps(pack: PackModel, fragment: PackFragment) {
    // ticking steps
    val initialSteps = pack.totalRankedSteps
    // Spreads the total over thirty days of seconds, so 2,592,000 steps gives one step per second.
    val stepsPerSec = initialSteps / 30 / 24 / 60 / 60
    while (true) {
        // Adds steps for the seconds since the start of the day, plus random jitter from 0 to 10.
        val txt = initialSteps + ((Date().time - startOfDay().time) / 1000 * stepsPerSec) + Math.random().times(10).roundToInt()
        fragment.totalStepsTextView.text = fragment.numberFormatter.format(txt)
        delay(2000)
    }
}
