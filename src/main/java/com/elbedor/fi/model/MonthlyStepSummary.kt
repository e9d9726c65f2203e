/*
 * Turns an ActivitySummaryDetails fragment into a monthly step summary. It copies the start date,
 * step total and goal, builds an id from the start date and converts total distance from meters to
 * miles. The streak is also true when dailySteps is empty.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails
import java.util.Date

data class MonthlyStepSummary(
    override val id: String,
    val start: Date,
    val steps: Int,
    val stepGoal: Int,
    val streak: Boolean,
    val distance: Double
) : StepSummary {

    companion object {
        fun from(summary: ActivitySummaryDetails): MonthlyStepSummary {
            // The id is keyed on the ISO form of the start date, so two summaries with the same
            // start share an id.
            val id = "monthly_step:${summary.start.toIsoString()}"
            val start = summary.start
            val totalSteps = summary.totalSteps
            val stepGoal = summary.stepGoal
            // A streak means every day of the month went over its step goal
            val streak = summary.dailySteps.all { it.totalSteps > it.stepGoal }
            val distance = summary.totalDistance.metersToMiles()

            return MonthlyStepSummary(id, start, totalSteps, stepGoal, streak, distance)
        }
    }
}
