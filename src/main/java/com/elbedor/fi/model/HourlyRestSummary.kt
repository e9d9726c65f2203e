/*
 * Turns one day's rest summary fragment into a summary with that day's sleep and nap minutes, a
 * display date and per-hour rest bars. The from factory reads the concrete data variant separately
 * for each field. Each HourInDay copies one hourly bar unchanged.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.graphql.fragment.DailyRestSummaryDetails
import com.elbedor.fi.graphql.type.SleepType

import java.io.Serializable
import java.util.Date

data class HourlyRestSummary(
    override val id: String,
    override val averageSleepMinutes: Double,
    override val averageNapMinutes: Double,
    override val formattedDate: String,
    val date: Date,
    val hoursInDay: List<HourInDay>?
) : RestSummary, RestSummaryGroup {

    companion object {
        fun from(summary: DailyRestSummaryDetails): HourlyRestSummary {
            // The id prefixes the ISO start time, so ids differ by day start. When the data is not
            // the concrete variant, both minute fields become NaN and hoursInDay becomes null. The
            // date pattern adds the year only for days outside the current year.
            return HourlyRestSummary(
                id = "hourly_rest:${summary.start.toIsoString()}",
                averageSleepMinutes = summary.data.asConcreteRestSummaryData?.sleepMinutes?.toDouble() ?: Double.NaN,
                averageNapMinutes = summary.data.asConcreteRestSummaryData?.napMinutes?.toDouble() ?: Double.NaN,
                formattedDate = summary.start.format("MMM d" + if (summary.start.isThisYear()) "" else " yyyy"),
                date = summary.start,
                hoursInDay = summary.data.asConcreteRestSummaryData?.hourlySleepBars?.map { bar ->
                    HourInDay(
                        start = bar.start,
                        restMinutes = bar.minutesResting,
                        ratio = bar.percentResting,
                        type = bar.type
                    )
                }
            )
        }
    }

    /**
     * ratio keeps the bar's percentResting value exactly as received, without rescaling.
     */
    data class HourInDay(
        val start: Date,
        val restMinutes: Int,
        val ratio: Double,
        val type: SleepType
    ) : Serializable
}
