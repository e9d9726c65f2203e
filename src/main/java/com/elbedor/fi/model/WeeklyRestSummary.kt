/*
 * Turns a month's daily rest data into a rest summary split into weeks. The days are split into a
 * leading partial week before the first Monday, followed by Monday-started chunks of seven. Weeks
 * that start in the future are dropped, and the first or last partial week can be padded with
 * zero-rest days. Each week becomes a WeekInMonth, built from DayInMonth values via
 * WeekInMonth.from and then fill, and holds per-week totals. The companion from then averages
 * sleep and nap minutes across past days that have data and builds a month label.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isFuture
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.isToday
import com.elbedor.fi.extensions.toCalendar
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.RestSummaryDetails
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

data class WeeklyRestSummary(
    override val id: String,
    override val averageSleepMinutes: Double,
    override val averageNapMinutes: Double,
    override val formattedDate: String,
    val partialStartWeek: WeekInMonth?,
    val completeWeeksInMonth: ArrayList<WeekInMonth>,
    val partialEndWeek: WeekInMonth?
) : RestSummary, RestSummaryGroup {

    data class DayInMonth(
        val start: Date,
        val napMinutes: Int,
        val sleepMinutes: Int
    ) : Serializable {

        val totalRestMinutes get() = napMinutes + sleepMinutes

        companion object {
            /**
             * Days without a concrete rest summary keep their date but count as zero nap and sleep
             * minutes.
             */
            fun from(day: RestSummaryDetails.DailyRest): DayInMonth {
                val concrete = day.asConcreteDailyRestSummary
                return DayInMonth(
                    day.date,
                    concrete?.napMinutes ?: 0,
                    concrete?.sleepMinutes ?: 0,
                )
            }
        }
    }

    data class WeekInMonth(val daysInMonth: List<DayInMonth>) : Serializable {
        enum class FillDirection {
            START, END, NO_FILL
        }

        companion object {
            private const val N_DAYS_IN_WEEK = 7

            fun from(
                days: List<RestSummaryDetails.DailyRest>,
                fillDirection: FillDirection? = FillDirection.NO_FILL
            ): WeekInMonth {
                return fill(days.map { DayInMonth.from(it) }, fillDirection)
            }

            fun fill(
                days: List<DayInMonth>,
                fillDirection: FillDirection? = FillDirection.NO_FILL
            ): WeekInMonth {
                // A null direction is treated the same as NO_FILL, so the days are wrapped
                // unchanged.
                if (fillDirection == null || fillDirection == FillDirection.NO_FILL) return WeekInMonth(days)

                // For example, a three-day week gets four padding days. If there are more than
                // seven days, this is negative and repeat runs zero times. An empty list makes
                // first() or last() throw.
                val nDaysToFill = N_DAYS_IN_WEEK - days.size
                val baseDayInMonth =
                    if (fillDirection == FillDirection.START) days.first() else days.last()
                val daysMultiplier = if (fillDirection == FillDirection.START) -1 else 1
                val filledDays = days.toMutableList()

                // Each step moves one day further from the base day. With START and a Wednesday
                // base, the loop inserts Tuesday and then Monday at index 0, so the list stays in
                // date order. With END and a Friday base, it appends Saturday and then Sunday.
                repeat(nDaysToFill) { currDayToFill ->
                    val nDaysFromBaseDay = currDayToFill + 1
                    val newDayTimestamp = baseDayInMonth.start
                        .toCalendar()
                        .apply { add(Calendar.DAY_OF_MONTH, nDaysFromBaseDay * daysMultiplier) }
                        .time

                    val position =
                        if (fillDirection == FillDirection.START) 0 else filledDays.size

                    filledDays.add(position, DayInMonth(newDayTimestamp, 0, 0))
                }

                return WeekInMonth(filledDays)
            }
        }

        val start get() = daysInMonth.first().start
        val end get() = daysInMonth.last().start
        /**
         * These two flags are mutually exclusive, and a list longer than seven days is neither.
         */
        val isPartial get() = daysInMonth.size < N_DAYS_IN_WEEK
        val isComplete get() = daysInMonth.size == N_DAYS_IN_WEEK

        /**
         * These sums are computed once at construction, unlike start and end, which are read on
         * each access.
         */
        val napMinutes = daysInMonth.sumOf { it.napMinutes }
        val sleepMinutes = daysInMonth.sumOf { it.sleepMinutes }
        val totalRestMinutes = daysInMonth.sumOf { it.totalRestMinutes }
    }

    companion object {
        private const val N_DAYS_IN_WEEK = 7

        fun from(
            summary: RestSummaryDetails,
            fillStartWeekIfPartial: Boolean = false,
            fillEndWeekIfPartial: Boolean = false
        ): WeeklyRestSummary {
            val firstMondayIndex =
                summary.dailyRests.indexOfFirst {
                    it.date.toCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
                }
            // This throws IllegalStateException when no day in the data falls on a Monday.
            check(firstMondayIndex != -1) { "Unable to find first Monday in data set" }

            val partialStartWeekDays = summary.dailyRests
                .subList(0, firstMondayIndex)
                .takeIf { it.isNotEmpty() }

            val weeksInMonth =
                summary.dailyRests
                    .subList(firstMondayIndex, summary.dailyRests.size)
                    .chunked(N_DAYS_IN_WEEK)

            // For a month starting on a Thursday, Thursday through Sunday form the leading partial
            // week. The following Mondays start full chunks, and the last chunk may be shorter
            // than seven days.
            val allWeeks = listOfNotNull(partialStartWeekDays) + weeksInMonth

            val weekData = allWeeks
                .mapIndexedNotNull { index, days ->
                    if (days.first().date.isFuture()) {
                        return@mapIndexedNotNull null
                    }

                    val isPartialWeek = days.size < N_DAYS_IN_WEEK
                    val isFirstWeekInMonth = index == 0
                    // The index is checked against allWeeks, not the kept weeks. So if later weeks
                    // are dropped as future, the current partial week is not padded at the end.
                    val isLastWeekInMonth = index == allWeeks.size - 1

                    val fillDirection =
                        when {
                            // When a single partial week is both first and last, this branch wins
                            // and it is padded only at the start.
                            isPartialWeek && isFirstWeekInMonth && fillStartWeekIfPartial -> {
                                WeekInMonth.FillDirection.START
                            }
                            isPartialWeek && isLastWeekInMonth && fillEndWeekIfPartial -> {
                                WeekInMonth.FillDirection.END
                            }
                            else -> WeekInMonth.FillDirection.NO_FILL
                        }

                    WeekInMonth.from(days, fillDirection)
                }

            // A start week that was padded is complete, so it becomes null here and is counted
            // among the complete weeks instead. If every week starts in the future, weekData is
            // empty and first() throws.
            val partialStartWeek = weekData.first().takeIf { it.isPartial }

            val completeWeeksInMonth = weekData.filter { it.isComplete }

            val lastWeek = weekData.last()
            // Data-class equality keeps a lone partial week from being reported as both the start
            // week and the end week.
            val partialEndWeek = lastWeek.takeIf { it != partialStartWeek && it.isPartial }

            val concreteDailyRests = summary.dailyRests.mapNotNull { it.asConcreteDailyRestSummary }
            // Today and future days are excluded from the averages. Each average covers only days
            // with a nonzero value for that measure, so with no such days it divides 0.0 by 0 and
            // yields NaN.
            val summaryDataWithCompleteDateInfo = concreteDailyRests.filter { !it.date.isToday() && !it.date.isFuture() }
            val dailyRestsWithSleepData = summaryDataWithCompleteDateInfo.filter { it.sleepMinutes > 0 }
            val dailyRestsWithNapData = summaryDataWithCompleteDateInfo.filter { it.napMinutes > 0 }

            // The two-digit year is added only when the month's start is not in the current year.
            val formattedDate = if (summary.start.isThisYear()) {
                summary.start.format("MMMM")
            } else {
                summary.start.format("MMMM ''yy")
            }

            return WeeklyRestSummary(
                "weekly_rest:${summary.start.toIsoString()}",
                dailyRestsWithSleepData.sumOf { it.sleepMinutes.toDouble() } / dailyRestsWithSleepData.size,
                dailyRestsWithNapData.sumOf { it.napMinutes.toDouble() } / dailyRestsWithNapData.size,
                formattedDate,
                partialStartWeek,
                ArrayList(completeWeeksInMonth),
                partialEndWeek,
            )
        }
    }
}
