/*
 * Names the states a billing subscription can be in. safeValueOf returns the constant whose
 * rawValue equals the given string, and falls back to UNKNOWN__ when none does.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class BillingSubscriptionState(override val rawValue: String): EnumValue {
  ACTIVE("ACTIVE"),
  CANCELED("CANCELED"),
  FUTURE("FUTURE"),
  EXPIRED("EXPIRED"),
  PAUSED("PAUSED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String) : BillingSubscriptionState {
      values().forEach {
        if (it.rawValue == rawValue) return it
      }
      return UNKNOWN__
    }
  }
}
