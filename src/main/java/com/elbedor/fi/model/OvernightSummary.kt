/*
 * Converts a GraphQL overnight rest summary fragment into one model that covers both its concrete
 * and unavailable variants. A concrete summary supplies the interruptions, the sleep window and
 * the duration. Otherwise these fall back to an empty list, null and zero, and isUnavailable
 * reports that case.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.OvernightRestSummaryDetails
import java.util.Date
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class OvernightSummary(
  val date: Date,
  val interruptions: List<Interruption>,
  val timeRange: Pair<Date, Date>?,
  val duration: Duration,
  val inProgress: Boolean
) {

  // Only concrete summaries carry a sleep window
  val isUnavailable: Boolean get() = timeRange == null

  data class Interruption(
    val startCoordinate: Float,
    val endCoordinate: Float,
    val start: Date,
    val end: Date
  ) {

    val durationMinutes: Int
      get() {
        // Whole minutes, truncated: for example, 90,000 ms is 1.5 minutes, which gives 1.
        return (end.time - start.time).toDuration(DurationUnit.MILLISECONDS).toInt(DurationUnit.MINUTES)
      }

  }

  companion object {

    fun from(summary: OvernightRestSummaryDetails): OvernightSummary {
      // Null for unavailable summaries, so every nightly-derived field below takes its fallback.
      val nightly = summary.asConcreteOvernightRestSummary
      // inProgress is read only from the unavailable variant; it stays false for concrete
      // summaries.
      return OvernightSummary(
        summary.date,
        nightly?.interruptions?.map {
          Interruption(
            it.startCoordinate.toFloat(),
            it.endCoordinate.toFloat(),
            it.start,
            it.end
          )
        } ?: emptyList(),
        nightly?.let { it.sleepStart to it.sleepEnd },
        nightly?.run { sleepSeconds.toDuration(DurationUnit.SECONDS) } ?: Duration.ZERO,
        summary.asUnavailableOvernightRestSummary?.inProgress ?: false
      )
    }

  }
}
