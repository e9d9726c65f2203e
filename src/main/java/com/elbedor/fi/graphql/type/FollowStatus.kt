/*
 * Holds the follow relationship states; safeValueOf compares the given string with every rawValue
 * and yields UNKNOWN__ if none is equal.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class FollowStatus(
  override val rawValue: String
) : EnumValue {
  UNFOLLOWED("UNFOLLOWED"),
  FOLLOWED("FOLLOWED"),
  BLOCKED("BLOCKED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): FollowStatus {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
