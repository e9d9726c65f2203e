/*
 * Holds the device connection modes exchanged as GraphQL enum strings, where each constant's
 * rawValue equals its own name.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

enum class DeviceConnectionMode(
  override val rawValue: String
) : EnumValue {
  MOBILE("MOBILE"),
  GPS("GPS"),
  BASE("BASE"),
  WIFI("WIFI"),
  OFFLINE("OFFLINE"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): DeviceConnectionMode {
      for (`value` in values()) {
        if (`value`.rawValue == rawValue) return value
      }
      // A string matching none of the constants, including one the server adds later, maps here
      // instead of throwing.
      return UNKNOWN__
    }
  }
}
