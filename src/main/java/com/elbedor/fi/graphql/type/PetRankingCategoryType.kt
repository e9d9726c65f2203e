/*
 * Ranking-scope constants, overall, breed, city or state, decoded from server text.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class PetRankingCategoryType(override val rawValue: String) : EnumValue {
  OVERALL("OVERALL"),
  BREED("BREED"),
  CITY("CITY"),
  STATE("STATE"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Lookup is exact and case-sensitive; for example "COUNTRY" or "city" both return UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PetRankingCategoryType {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
