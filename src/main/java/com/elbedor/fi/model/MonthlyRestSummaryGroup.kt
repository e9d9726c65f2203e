package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isSameMonth
import com.elbedor.fi.extensions.isThisYear

/**
 * Averages several monthly summaries per day of data and builds a month-range label from the first
 * and last entries' start dates.
 */
data class MonthlyRestSummaryGroup(
    override val averageSleepMinutes: Double,
    override val averageNapMinutes: Double,
    override val formattedDate: String) : RestSummaryGroup {
    companion object {
        fun from(summaries: List<MonthlyRestSummary>): MonthlyRestSummaryGroup {
            // Divides total minutes by total day counts: 12000 and 9000 minutes over 30 and 25
            // days give 21000 / 55 ≈ 381.8. A day count of zero gives NaN or Infinity, not an
            // exception.
            val averageSleepMinutes = summaries.sumByDouble { it.sleepMinutes.toDouble() } / summaries.sumBy { it.numberOfDaysWithSleepData }
            val averageNapMinutes = summaries.sumByDouble { it.napMinutes.toDouble() } / summaries.sumBy { it.numberOfDaysWithNapData }
            val formattedDate = StringBuilder().also {
                // first() and last() throw on an empty list.
                val first = summaries.first().start
                val last = summaries.last().start

                // Different months give a range such as "Jan - Mar", and a single month gives just
                // "Mar".
                if (!first.isSameMonth(last)) {
                    it.append(first.format("MMM"))
                    it.append(" - ")
                }

                it.append(last.format("MMM"))

                // The doubled apostrophe prints a literal apostrophe before the two-digit year,
                // added only outside the current year.
                if (!last.isThisYear) it.append(last.format(" ''yy"))
            }.toString()

            return MonthlyRestSummaryGroup(averageSleepMinutes, averageNapMinutes, formattedDate)
        }
    }
}
