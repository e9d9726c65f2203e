/*
 * Lists monthly and yearly billing cadences. safeValueOf compares strings exactly, so a lower-case
 * "month" falls through to UNKNOWN__.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class BillingCadence(override val rawValue: String): EnumValue {
  MONTH("MONTH"),
  YEAR("YEAR"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String) : BillingCadence {
      values().forEach {
        if (it.rawValue == rawValue) return it
      }
      return UNKNOWN__
    }
  }
}
