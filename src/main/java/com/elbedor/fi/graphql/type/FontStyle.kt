/*
 * Holds the text styles a GraphQL response may name; any string other than "EMPHASIZED" resolves
 * to UNKNOWN__ through safeValueOf.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class FontStyle(
  override val rawValue: String
) : EnumValue {
  EMPHASIZED("EMPHASIZED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): FontStyle {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
