/*
 * Maps suggestion-category strings to constants for nearby pets or contacts.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class SuggestedPetCategoryType(override val rawValue: String) : EnumValue {
  NEARBY_PET("NEARBY_PET"),
  CONTACTS("CONTACTS"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Matching is exact and case-sensitive, so a lowercase "contacts" yields UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): SuggestedPetCategoryType =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
