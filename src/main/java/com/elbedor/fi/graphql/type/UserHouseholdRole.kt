package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

/**
 * UserHouseholdRole describes how a user fits within a household.
 */
enum class UserHouseholdRole(
  override val rawValue: String
) : EnumValue {
  /**
   * OWNER means the user is the owner of the household.
   */
  OWNER("OWNER"),
  /**
   * CARETAKER means the user is a caretaker in the household.
   */
  CARETAKER("CARETAKER"),
  /**
   * PROVISIONAL_CARETAKER means the user is a provisional caretaker in the household.
   */
  PROVISIONAL_CARETAKER("PROVISIONAL_CARETAKER"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Any rawValue matching no constant returns UNKNOWN__ instead of throwing as valueOf would;
     * each call scans values() linearly.
     */
    fun safeValueOf(rawValue: String): UserHouseholdRole = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
