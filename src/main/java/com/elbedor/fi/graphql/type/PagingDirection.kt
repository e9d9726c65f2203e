/*
 * Direction constants for cursor paging; PagingInstruction writes the chosen constant's rawValue
 * into its direction field.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class PagingDirection(override val rawValue: String) : EnumValue {
  FORWARD("FORWARD"),
  BACKWARD("BACKWARD"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Unmatched text such as "UP" maps to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PagingDirection {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
