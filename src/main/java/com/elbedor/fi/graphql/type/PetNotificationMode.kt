package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

/**
 * A notification mode.
 */
enum class PetNotificationMode(override val rawValue: String) : EnumValue {
  SMART("SMART"),
  SENSITIVE("SENSITIVE"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Matching is case-sensitive and exact; for example "smart" yields UNKNOWN__, not SMART.
     */
    fun safeValueOf(rawValue: String): PetNotificationMode {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
