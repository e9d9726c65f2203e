/*
 * Maps reason codes from the server to constants; safeValueOf scans values() in declaration order
 * and returns UNKNOWN__ when no rawValue matches exactly, so unrecognized input never throws.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class ObfuscatedReason(
  override val rawValue: String
) : EnumValue {
  NO_SUBSCRIPTION("NO_SUBSCRIPTION"),
  NO_ACCESS("NO_ACCESS"),
  HAS_ACCESS("HAS_ACCESS"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): ObfuscatedReason = values().find { it.rawValue == rawValue }
        ?: UNKNOWN__
  }
}
