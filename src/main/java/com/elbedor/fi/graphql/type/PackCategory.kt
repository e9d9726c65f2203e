/*
 * Pack category constants, BREED or GEO, plus UNKNOWN__ as the fallback for server strings not
 * listed here.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class PackCategory(override val rawValue: String) : EnumValue {
  BREED("BREED"),
  GEO("GEO"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Comparison is case-sensitive, so "geo" returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PackCategory {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
