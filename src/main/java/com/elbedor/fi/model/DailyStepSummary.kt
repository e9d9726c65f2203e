/*
 * Builds a weekly step summary from an ActivitySummaryDetails fragment. Totals are copied across,
 * and distance is converted from meters to miles. Each daily entry becomes a DayInWeek that
 * records whether that day met its own step goal. The companion from() is the construction path,
 * and its date-range label follows the same month and year rules as the rest summary.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails
import java.util.Date

data class DailyStepSummary(
    override val id: String,
    override val totalSteps: Int,
    override val totalDistanceMiles: Double,
    override val formattedDate: String,
    val daysInWeek: List<DayInWeek>
) : StepSummary, StepSummaryGroup {

    data class DayInWeek(
        val start: Date,
        val steps: Int,
        val streak: Boolean)

    companion object {
        fun from(summary: ActivitySummaryDetails): DailyStepSummary {
            return DailyStepSummary(
                id = "daily_step:${summary.start.toIsoString()}",
                totalSteps = summary.totalSteps,
                totalDistanceMiles = summary.totalDistance.metersToMiles(),
                formattedDate = buildString {
                    append(summary.start.format("MMM d"))
                    append(" - ")
                    // The month is repeated only when the week crosses into a new month, for
                    // example "Jan 29 - Feb 4".
                    append(summary.end.format(if (summary.end.isSameMonth(summary.start)) "d" else "MMM d"))

                    if (!summary.end.isThisYear) {
                        append(summary.end.format(" ''yy"))
                    }
                },
                daysInWeek = run {
                    // Highest value on the chart scale; the result is not used
                    val maxGoal = summary.dailySteps.map { day -> day.stepGoal }.maxOrNull()!!
                    summary.dailySteps.map { day -> day.totalSteps }.maxOrNull()!!.coerceAtLeast(maxGoal)
                    summary.dailySteps.map { dailySummary ->
                        DailyStepSummary.DayInWeek(
                            start = dailySummary.date,
                            steps = dailySummary.totalSteps,
                            streak = dailySummary.totalSteps >= dailySummary.stepGoal
                        )
                    }
                }
            )
        }
    }
}
