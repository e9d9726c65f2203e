/*
 * Builds a weekly rest summary from a RestSummaryDetails fragment. It turns each daily entry into
 * a DayInWeek for display and works out sleep and nap averages over finished days only. The
 * companion from() maps every entry, then filters the entries for the averages, then builds the
 * date-range label. DayInWeek is Diffable and Serializable, and it is keyed by its start date.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable
import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isFuture
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.RestSummaryDetails
import java.io.Serializable
import java.util.Date

data class DailyRestSummary(
    override val id: String,
    override val averageSleepMinutes: Double,
    override val averageNapMinutes: Double,
    override val formattedDate: String,
    val daysInWeek: List<DayInWeek>
): RestSummary, RestSummaryGroup {
    companion object {
        fun from(summary: RestSummaryDetails): DailyRestSummary {
            val daysOfWeek: List<DayInWeek> = summary.dailyRests.map {
                val data = it.asConcreteDailyRestSummary
                // An entry with no concrete summary still gets a day slot, with zero nap and sleep
                // minutes, so there is one DayInWeek for each entry.
                DayInWeek(start = it.date, napMinutes = data?.napMinutes ?: 0, sleepMinutes = data?.sleepMinutes ?: 0)
            }
            // Only completed days count towards the averages
            val dailyRestSummaries = summary.dailyRests.mapNotNull { it.asConcreteDailyRestSummary }.filter { !it.date.isToday() && !it.date.isFuture() }

            val daysWithNap = dailyRestSummaries.filter { it.sleepMinutes > 0 }
            val daysWithSleep = dailyRestSummaries.filter { it.napMinutes > 0 }

            // Each average divides by the number of days that passed its filter, so zero-minute
            // days don't lower it. For example, sleep of 480, 420 and 0 gives 450.0. If no day
            // passes, the result is 0.0/0.0, which is NaN.
            val averageSleep = daysWithNap.sumOf { it.sleepMinutes.toDouble() } / daysWithNap.size.toDouble()
            val averageNap = daysWithSleep.sumOf { it.napMinutes.toDouble() } / daysWithSleep.size.toDouble()

            return DailyRestSummary(
                id = "daily_rest:${summary.start.toIsoString()}",
                averageSleepMinutes = averageSleep,
                averageNapMinutes = averageNap,
                formattedDate = buildString {
                    append(summary.start.format("MMM d"))
                    append(" - ")
                    // The end's month is dropped when it matches the start's month, giving a label
                    // like "May 4 - 10" or "May 30 - Jun 5". A year suffix follows only when the
                    // end date is outside the current year.
                    append(summary.end.format(if (summary.end.isSameMonth(summary.start)) "d" else "MMM d"))

                    if (!summary.end.isThisYear) {
                        append(summary.end.format(" ''yy"))
                    }
                },
                daysInWeek = daysOfWeek
            )
        }
    }

    data class DayInWeek(
        val start: Date,
        val napMinutes: Int,
        val sleepMinutes: Int) : Diffable, Serializable {

        val totalRestMinutes: Int get() = napMinutes + sleepMinutes
        /**
         * The id comes from Date.toString, so two days with the same start instant share an id.
         */
        override val id: String get() = start.toString()
    }
}
