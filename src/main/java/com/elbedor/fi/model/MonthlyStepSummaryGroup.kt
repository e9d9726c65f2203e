/*
 * Adds up a list of monthly summaries into one group, summing steps and miles and labelling the
 * group from the start months of its first and last entries.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.extensions.isThisYear

data class MonthlyStepSummaryGroup(
    override val totalSteps: Int,
    override val totalDistanceMiles: Double,
    override val formattedDate: String
) : StepSummaryGroup {

    companion object {
        fun from(summaries: List<MonthlyStepSummary>): MonthlyStepSummaryGroup {
            val totalSteps = summaries.sumOf { it.steps }
            val totalDistance = summaries.sumOf { it.distance }
            val sb = StringBuilder()
            // The list must not be empty, since first() throws on an empty list, and list order
            // decides the label.
            val startDate = summaries.first().start
            val endDate = summaries.last().start
            // The start month and a dash are added only when the first and last months differ, so
            // Jan then Mar gives "Jan - Mar" and a single month gives just "Mar".
            if (!startDate.isSameMonth(endDate)) {
                sb.append("${startDate.format("MMM")} - ")
            }
            sb.append("${endDate.format("MMM")}")
            if (!endDate.isThisYear()) {
                sb.append(endDate.format(" ''yy"))
            }
            return MonthlyStepSummaryGroup(totalSteps, totalDistance, sb.toString())
        }
    }
}
