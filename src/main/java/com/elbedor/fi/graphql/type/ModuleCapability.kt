/*
 * Lists module capabilities as GraphQL enum values; safeValueOf compares case-sensitively, so
 * "wifi" yields UNKNOWN__ rather than WIFI, and it never throws.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class ModuleCapability(
  override val rawValue: String
) : EnumValue {
  USER_LED("USER_LED"),
  WIFI("WIFI"),
  REMOTE_LOG("REMOTE_LOG"),
  SLEEP_TRACKING("SLEEP_TRACKING"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): ModuleCapability = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
