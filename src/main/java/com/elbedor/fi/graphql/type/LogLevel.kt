/*
 * Maps log severity names between Kotlin and the GraphQL schema; safeValueOf falls back to
 * UNKNOWN__ for any raw string that no constant matches, instead of throwing.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class LogLevel(
  override val rawValue: String
) : EnumValue {
  VERBOSE("VERBOSE"),
  DEBUG("DEBUG"),
  INFO("INFO"),
  WARNING("WARNING"),
  ERROR("ERROR"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): LogLevel = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
