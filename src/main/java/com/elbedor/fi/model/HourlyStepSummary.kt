/*
 * Turns one daily activity fragment into a summary of that day's step and distance totals, a
 * display date, and one entry per hourly bucket taken from the fragment's hourly steps.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.DailyActivitySummaryDetails
import java.util.Date

data class HourlyStepSummary(
    override val id: String,
    override val totalSteps: Int,
    override val totalDistanceMiles: Double,
    override val formattedDate: String,
    val hoursInDay: List<HourInDay>
) : StepSummary, StepSummaryGroup {

    companion object {

        fun from(summary: DailyActivitySummaryDetails): HourlyStepSummary {
            // The id is built from the day's start instant, so two fragments with the same start
            // give the same id.
            val id = "hourly_step:${summary.start.toIsoString()}"
            val totalSteps = summary.totalSteps
            val totalDistance = summary.totalDistance.metersToMiles()
            // The year is only shown for dates outside the current year
            val formattedDate = summary.start.format("MMM d" + if (summary.start.isThisYear()) "" else " yyyy")
            // Hourly buckets keep the fragment's order, and each bucket's percentActive is stored
            // as ratio.
            val hoursInDay = summary.hourlySteps.map { step -> HourInDay(step.start, step.steps, step.percentActive) }

            return HourlyStepSummary(id, totalSteps, totalDistance, formattedDate, hoursInDay)
        }
    }

    data class HourInDay(
        val start: Date,
        val steps: Int,
        val ratio: Double
    )
}
