/*
 * Holds the gender values of the GraphQL enum; safeValueOf maps unmatched strings to UNKNOWN__
 * rather than throwing as valueOf would.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class Gender(
  override val rawValue: String
) : EnumValue {
  MALE("MALE"),
  FEMALE("FEMALE"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): Gender {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
