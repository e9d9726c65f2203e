/*
 * Maps place-shape strings from the GraphQL API to enum constants.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class PlaceType(override val rawValue: String) : EnumValue {
  CIRCLE("CIRCLE"),
  POLYGON("POLYGON"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Matching is an exact, case-sensitive scan, so any unmatched string, such as "SQUARE", yields
     * UNKNOWN__ instead of throwing.
     */
    fun safeValueOf(rawValue: String): PlaceType =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
