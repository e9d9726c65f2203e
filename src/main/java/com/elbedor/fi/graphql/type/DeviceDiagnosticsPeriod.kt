/*
 * Holds the diagnostics time windows as GraphQL enum values; safeValueOf checks each constant's
 * rawValue in order and returns UNKNOWN__ when nothing matches.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class DeviceDiagnosticsPeriod(
  override val rawValue: String
) : EnumValue {
  ONE_DAY("ONE_DAY"),
  THREE_DAYS("THREE_DAYS"),
  ONE_WEEK("ONE_WEEK"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): DeviceDiagnosticsPeriod {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
