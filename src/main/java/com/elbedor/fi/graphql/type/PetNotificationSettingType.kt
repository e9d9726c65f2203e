package com.elbedor.fi.graphql.type

import com.apollographql.apollo.api.EnumValue

/**
 * Unlike the enums in this package, an unrecognised value keeps its raw string in its own
 * UNKNOWN__ instance.
 */
sealed class PetNotificationSettingType(override val rawValue: String) : EnumValue {
  /**
   * Whether or not to send a notification the user's dog escaped.
   */
  object ESCAPE : PetNotificationSettingType("ESCAPE")

  /**
   * Whether or not to send a notification the user's dog is walking with the owner.
   */
  object WALK_WITH_OWNER : PetNotificationSettingType("WALK_WITH_OWNER")

  /**
   * Whether or not to send a notification when the user's dog is in a safe zone.
   */
  object SAFE_ZONE : PetNotificationSettingType("SAFE_ZONE")

  /**
   * Whether or not to send a notification when the user's dog's walk finished.
   */
  object END_OF_WALK : PetNotificationSettingType("END_OF_WALK")

  /**
   * Whether or not to send a notification when a user's pet has a walk streak milestone.
   */
  object STREAK : PetNotificationSettingType("STREAK")

  /**
   * Whether or not to send a notification when a user's pet has a ranking update.
   */
  object RANKING : PetNotificationSettingType("RANKING")

  /**
   * Whether or not to send a notification when a user's pet has a collar battery update.
   */
  object BATTERY : PetNotificationSettingType("BATTERY")

  /**
   * Whether or not to send a notification when a user's pet has gained a like on a photo.
   */
  object PHOTO_LIKE : PetNotificationSettingType("PHOTO_LIKE")

  /**
   * Whether or not to send a notification when a user's pet has received a comment on a photo.
   */
  object PHOTO_COMMENT : PetNotificationSettingType("PHOTO_COMMENT")

  /**
   * Whether or not to send a notification when another dog follows the pet.
   */
  object FOLLOWED : PetNotificationSettingType("FOLLOWED")

  /**
   * Whether to send a notification when a followed pet adds a new photo.
   */
  object FOLLOWED_PET_PHOTO_ADDED : PetNotificationSettingType("FOLLOWED_PET_PHOTO_ADDED")

  /**
   * Whether to send a notification when a followed pet has a complete walk suitable to like.
   */
  object FOLLOWED_PET_LIKABLE_WALK : PetNotificationSettingType("FOLLOWED_PET_LIKABLE_WALK")

  /**
   * Whether to send a notification when a dog's pet received a like on their walk.
   */
  object WALK_LIKE : PetNotificationSettingType("WALK_LIKE")

  /**
   * Not a singleton: each unmatched parse allocates a new instance, and with no equals override
   * two UNKNOWN__("X") values compare unequal; test with is.
   */
  class UNKNOWN__(rawValue: String) : PetNotificationSettingType(rawValue)

  companion object {
    /**
     * Exact, case-sensitive match; never throws.
     */
    fun safeValueOf(rawValue: String): PetNotificationSettingType {
      // Each branch compares against the object's own rawValue, so a new object must also be added
      // here or it parses as UNKNOWN__.
      return when (rawValue) {
        ESCAPE.rawValue -> ESCAPE
        WALK_WITH_OWNER.rawValue -> WALK_WITH_OWNER
        SAFE_ZONE.rawValue -> SAFE_ZONE
        END_OF_WALK.rawValue -> END_OF_WALK
        STREAK.rawValue -> STREAK
        RANKING.rawValue -> RANKING
        BATTERY.rawValue -> BATTERY
        PHOTO_LIKE.rawValue -> PHOTO_LIKE
        PHOTO_COMMENT.rawValue -> PHOTO_COMMENT
        FOLLOWED.rawValue -> FOLLOWED
        FOLLOWED_PET_PHOTO_ADDED.rawValue -> FOLLOWED_PET_PHOTO_ADDED
        FOLLOWED_PET_LIKABLE_WALK.rawValue -> FOLLOWED_PET_LIKABLE_WALK
        WALK_LIKE.rawValue -> WALK_LIKE
        else -> UNKNOWN__(rawValue)
      }
    }
  }
}
