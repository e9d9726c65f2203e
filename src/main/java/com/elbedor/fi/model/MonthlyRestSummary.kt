/*
 * Converts a GraphQL rest summary into one month's nap and sleep totals. It also counts the
 * finished days that have each kind of data. The id is prefixed with the ISO form of the start
 * date.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.isFuture
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.RestSummaryDetails
import java.util.Date

data class MonthlyRestSummary(
        override val id: String,
        val start: Date,
        val napMinutes: Int,
        val sleepMinutes: Int,
        val numberOfDaysWithSleepData: Int,
        val numberOfDaysWithNapData: Int
) : RestSummary {
    companion object {
        fun from(summary: RestSummaryDetails): MonthlyRestSummary {
            // Drops non-concrete daily entries and any day that is today or later, so partial days
            // do not count.
            val daysWithoutIncompleteData = summary.dailyRests.mapNotNull { it.asConcreteDailyRestSummary }
                    .filter { !it.date.isToday() && !it.date.isFuture() }
            return MonthlyRestSummary(
                    id = "monthly_rest:${summary.start.toIsoString()}",
                    start = summary.start,
                    napMinutes = summary.data.asConcreteRestSummaryData?.napMinutes ?: 0,
                    sleepMinutes = summary.data.asConcreteRestSummaryData?.sleepMinutes ?: 0,
                    numberOfDaysWithSleepData = daysWithoutIncompleteData.filter { it.sleepMinutes > 0 }.size,
                    numberOfDaysWithNapData = daysWithoutIncompleteData.filter { it.napMinutes > 0 }.size
            )
        }
    }

    val totalRestMinutes: Int
        get() = napMinutes + sleepMinutes
}
