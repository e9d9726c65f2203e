/*
 * Maps period strings to enum constants. safeValueOf returns UNKNOWN__ for any string that matches
 * no constant's rawValue.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class ActivitySummaryPeriod(override val rawValue: String): EnumValue {
  DAILY("DAILY"),
  WEEKLY("WEEKLY"),
  MONTHLY("MONTHLY"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String) : ActivitySummaryPeriod {
      values().forEach {
        if (it.rawValue == rawValue) return it
      }
      return UNKNOWN__
    }
  }
}
