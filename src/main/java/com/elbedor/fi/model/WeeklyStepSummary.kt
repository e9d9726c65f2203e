/*
 * Groups a month's daily step records into Monday-started weeks and totals them. `from` splits the
 * days at the first Monday, cuts the rest into seven-day batches, drops batches that start in the
 * future, and can pad a short first or last week with zero-step days through `WeekInMonth.fill`.
 * Each week's steps, goal and streak are computed on every read from its `DayInMonth` list. Short
 * weeks at either end are kept apart from full weeks.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.format
import com.elbedor.fi.extensions.isThisYear
import com.elbedor.fi.extensions.toCalendar
import com.elbedor.fi.extensions.toIsoString
import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails
import com.elbedor.fi.graphql.fragment.ActivitySummaryDetails.DailyStep
import java.util.Calendar
import java.util.Date

data class WeeklyStepSummary(
  override val id: String,
  override val totalSteps: Int,
  override val totalDistanceMiles: Double,
  override val formattedDate: String,
  val partialStartWeek: WeekInMonth?,
  val completeWeeksInMonth: List<WeekInMonth>,
  val partialEndWeek: WeekInMonth?
) : StepSummary, StepSummaryGroup {

  data class WeekInMonth(val daysInMonth: List<DayInMonth>) {
    /**
     * `first()` and `last()` throw on an empty list, so a week must hold at least one day.
     */
    val start get() = daysInMonth.first().start
    val end get() = daysInMonth.last().start
    val steps get() = daysInMonth.sumOf { it.steps }
    val stepGoal get() = daysInMonth.sumOf { it.stepGoal }
    val streak get() = daysInMonth.all { it.streak }
    val isPartial get() = daysInMonth.size < N_DAYS_IN_WEEK
    val isComplete get() = daysInMonth.size == N_DAYS_IN_WEEK

    enum class FillDirection {
      START,
      END,
      NO_FILL
    }

    companion object {
      private const val N_DAYS_IN_WEEK = 7

      fun from(days: List<DailyStep>, fillDirection: FillDirection? = FillDirection.NO_FILL): WeekInMonth {
        return fill(days.map { DayInMonth.from(it) }, fillDirection)
      }

      fun fill(days: List<DayInMonth>, fillDirection: FillDirection? = FillDirection.NO_FILL): WeekInMonth {
        var newDays = days

        // Null and NO_FILL both mean no padding is added.
        val d = if (fillDirection == FillDirection.NO_FILL) null else fillDirection
        if (d != null) {
          // A week of more than seven days gives a negative count, so the loop never runs.
          val numDays = N_DAYS_IN_WEEK - days.size
          val dayToExpand = if (d == FillDirection.START) days.first() else days.last()
          val expandDirection = if (d == FillDirection.START) -1 else 1

          val filledDays = days.toMutableList()
          for (i in 0 until numDays) {
            val extraDay = dayToExpand.start.toCalendar().apply {
              add(Calendar.DATE, (i + 1) * expandDirection)
            }.time
            // For START, each new day is inserted at index 0. For example, a Friday-to-Sunday week
            // adds Thursday, then Wednesday, Tuesday and Monday, each ahead of the last, so the
            // days stay in date order.
            val extraDayIndex = if (d == FillDirection.START) 0 else filledDays.size
            filledDays.add(extraDayIndex, DayInMonth(extraDay, 0, dayToExpand.stepGoal))
          }
          newDays = filledDays
        }

        return WeekInMonth(
          daysInMonth = newDays
        )
      }
    }
  }

  data class DayInMonth(val start: Date, val steps: Int, val stepGoal: Int) {
    /**
     * A goal of zero makes every day part of a streak.
     */
    val streak get() = steps >= stepGoal

    companion object {
      fun from(day: DailyStep): DayInMonth {
        return DayInMonth(day.date, day.totalSteps, day.stepGoal)
      }
    }
  }

  companion object {
    private const val N_DAYS_IN_WEEK = 7

    fun from(
      summary: ActivitySummaryDetails,
      fillStartWeekIfPartial: Boolean = false,
      fillEndWeekIfPartial: Boolean = false
    ): WeeklyStepSummary {
      val firstMondayIndex = summary.dailySteps.indexOfFirst { it.date.toCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY }
      if (firstMondayIndex == -1) {
        throw IllegalStateException("Unable to find first Monday in data set")
      }

      // Days before the first Monday form the leading short week. If the data starts on a Monday,
      // this is null and `listOfNotNull` drops it.
      val startDays = summary.dailySteps.subList(0, firstMondayIndex).ifEmpty { null }
      // Days left over make a shorter last chunk. For example, 26 days from the first Monday give
      // 7, 7, 7 and 5.
      val weekBatches = summary.dailySteps.subList(firstMondayIndex, summary.dailySteps.size).chunked(N_DAYS_IN_WEEK)
      val allBatches = listOfNotNull(startDays).plus(weekBatches)

      val weeks = allBatches.mapIndexed { i, w ->
        return@mapIndexed when {
          // Only the week's first day is checked, so the current week is kept.
          w.first().date.after(Date()) -> null // skip future weeks
          else -> {
            val isPartialWeek = w.size < N_DAYS_IN_WEEK
            val fillDirection = when {
              // `i` counts batches before future ones are dropped. A padded week becomes complete,
              // so it ends up in `completeWeeks` instead of a partial slot.
              isPartialWeek && i == 0 && fillStartWeekIfPartial -> WeekInMonth.FillDirection.START
              isPartialWeek && i == allBatches.size - 1 && fillEndWeekIfPartial -> WeekInMonth.FillDirection.END
              else -> null
            }
            WeekInMonth.from(w, fillDirection)
          }
        }
      }.filterNotNull()

      // `first()` throws if every batch lies in the future.
      val startWeek = weeks.first().takeIf { it.isPartial }
      // Data-class equality stops a single short week from filling both partial slots.
      val endWeek = weeks.last().takeIf { it != startWeek && it.isPartial }
      val completeWeeks = weeks.filter { it.isComplete }

      return WeeklyStepSummary(
        id = "weekly_step:${summary.start.toIsoString()}",
        totalSteps = summary.totalSteps,
        totalDistanceMiles = summary.totalDistance.metersToMiles(),
        formattedDate = summary.start.format(if (summary.start.isThisYear()) "MMMM" else "MMMM ''yy"),
        partialStartWeek = startWeek,
        completeWeeksInMonth = completeWeeks,
        partialEndWeek = endWeek
      )
    }
  }
}
