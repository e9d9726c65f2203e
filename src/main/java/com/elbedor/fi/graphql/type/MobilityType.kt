/*
 * Converts mobility type names from the server; safeValueOf matches exact raw strings and returns
 * UNKNOWN__ for anything else, which is a different constant from UNKNOWN.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class MobilityType(
  override val rawValue: String
) : EnumValue {
  NO_SIGNIFICANT_CHANGE("NO_SIGNIFICANT_CHANGE"),
  UNKNOWN("UNKNOWN"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): MobilityType = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
