/*
 * Holds the health levels a diagnostic can report; safeValueOf turns a raw server string into a
 * constant and falls back to UNKNOWN__ for unrecognized input.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class DiagnosticStatus(
  override val rawValue: String
) : EnumValue {
  UNHEALTHY("UNHEALTHY"),
  WARNING("WARNING"),
  HEALTHY("HEALTHY"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): DiagnosticStatus {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
