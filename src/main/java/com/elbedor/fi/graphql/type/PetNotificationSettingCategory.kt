/*
 * Constants for grouping notification settings, SOCIAL or COLLAR_ALERTS, with UNKNOWN__ catching
 * unlisted server values.
 */
package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

/**
 * Notification setting categories.
 */
enum class PetNotificationSettingCategory(override val rawValue: String) : EnumValue {
  SOCIAL("SOCIAL"),
  COLLAR_ALERTS("COLLAR_ALERTS"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Returns the first entry whose rawValue equals the input exactly; otherwise UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): PetNotificationSettingCategory {
      for (value in values()) {
        if (value.rawValue == rawValue) return value
      }
      return UNKNOWN__
    }
  }
}
