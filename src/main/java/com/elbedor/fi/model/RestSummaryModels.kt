/*
 * Extension properties give nap and sleep totals for three rest-summary fragment types. Each
 * getter keeps the sleep amounts of one SleepType, adds their durations, passes the sum through
 * secondsToMinutes and converts it with toInt. The six getters differ only in receiver and type
 * filter, so a change to the rule must be made in all six.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.secondsToMinutes
import com.elbedor.fi.graphql.fragment.DailyRestSummaryDetails
import com.elbedor.fi.graphql.fragment.RestSummaryDetails
import com.elbedor.fi.graphql.type.SleepType

/**
 * An empty list, or one with no NAP entries, gives a sum of 0 before the conversion.
 */
val RestSummaryDetails.AsConcreteDailyRestSummary.napMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.NAP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }

val RestSummaryDetails.AsConcreteDailyRestSummary.sleepMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.SLEEP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }

val RestSummaryDetails.AsConcreteRestSummaryData.napMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.NAP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }

val RestSummaryDetails.AsConcreteRestSummaryData.sleepMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.SLEEP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }

/**
 * Entries whose type is neither NAP nor SLEEP are counted by none of these getters.
 */
val DailyRestSummaryDetails.AsConcreteRestSummaryData.napMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.NAP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }

val DailyRestSummaryDetails.AsConcreteRestSummaryData.sleepMinutes: Int
  get() {
    return sleepAmounts
      .filter { it.type == SleepType.SLEEP }
      .sumBy { it.duration }
      .secondsToMinutes()
      .toInt()
  }
