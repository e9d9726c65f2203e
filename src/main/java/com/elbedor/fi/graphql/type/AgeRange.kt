/*
 * Holds the age ranges. safeValueOf scans every constant in order, so an unrecognised value such
 * as "ELDER" decodes to UNKNOWN__.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class AgeRange(override val rawValue: String): EnumValue {
  PUPPY("PUPPY"),
  ADULT("ADULT"),
  SENIOR("SENIOR"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String) : AgeRange {
      values().forEach {
        if (it.rawValue == rawValue) return it
      }
      return UNKNOWN__
    }
  }
}
