/*
 * Age-filter constants sent to or read from GraphQL, converted from wire text by safeValueOf.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class PackAgeFilter(override val rawValue: String) : EnumValue {
  ALL("ALL"),
  PUPPY("PUPPY"),
  ADULT("ADULT"),
  SENIOR("SENIOR"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Scans values() in order; for example "KITTEN" matches nothing and returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PackAgeFilter {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
