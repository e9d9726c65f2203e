/*
 * Typed constants for the operation-mode strings exchanged with the GraphQL server, each carrying
 * its wire text in rawValue.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class OperationParamsMode(override val rawValue: String) : EnumValue {
  NORMAL("NORMAL"),
  LOST_DOG("LOST_DOG"),
  EAGER("EAGER"),
  DORMANT("DORMANT"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Exact, case-sensitive match; any unlisted string yields UNKNOWN__ instead of throwing.
     */
    fun safeValueOf(rawValue: String): OperationParamsMode {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
