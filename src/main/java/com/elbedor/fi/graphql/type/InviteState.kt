/*
 * Holds the lifecycle states of an invite as GraphQL enum strings; safeValueOf scans the constants
 * by rawValue and returns UNKNOWN__ for any value it does not know.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class InviteState(
  override val rawValue: String
) : EnumValue {
  OUTSTANDING("OUTSTANDING"),
  ACCEPTED("ACCEPTED"),
  EXPIRED("EXPIRED"),
  REVOKED("REVOKED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): InviteState {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
