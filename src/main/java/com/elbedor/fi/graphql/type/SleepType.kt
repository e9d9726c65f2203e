/*
 * Maps sleep-kind strings to SLEEP or NAP constants.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class SleepType(override val rawValue: String) : EnumValue {
  SLEEP("SLEEP"),
  NAP("NAP"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Any string other than the two exact values falls back to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): SleepType =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
