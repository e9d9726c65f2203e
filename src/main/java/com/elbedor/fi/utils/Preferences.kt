/*
 * Holds string key constants for app settings, feature flags and household data, grouped into
 * nested objects so callers refer to each key by name.
 */
package com.elbedor.fi.utils

object Preferences {
    const val DEVICE_ID = "deviceId"
    const val HAS_PROMPTED_APP_REVIEW = "hasPromptedAppReview"
    const val HAS_REQUESTED_ACTIVITY_RECOGNITION = "hasRequestedActivityRecognition"
    const val LAST_READ_NOTIFICATION_TIMESTAMP = "last_read_notification_timestamp"
    const val LAST_SELECTED_PET = "lastSelectedPet"
    const val MAP_STYLE_MODE = "mapStyleMode"
    const val NEEDS_PHONE_NUMBER = "needsPhoneNumber"
    const val PENDING_MESSAGE = "pendingMessage"
    const val SESSION_ID = "sessionId"
    const val API_URL_OVERRIDE = "api_url_override"
    const val LAST_USER_CONTACTS_UPLOAD_TIME = "last_user_contacts_upload_time"
    /**
     * The name and the string differ; lookups use the string, so it must stay unchanged for values
     * already saved under it.
     */
    const val SUGGESTED_PETS_DISMISSED_PET_IDS = "suggestedPetsDismissedContacts"
    const val PENDING_FIRMWARE_UPDATE = "pending_firmware_update"
    const val LAST_FIRMWARE_UPDATE_CHECK = "last_firmware_update_check"

    /**
     * Keys for feature flags, kept apart from the plain settings above.
     */
    object FeatureFlags {
        const val DYNAMIC_SETTINGS = "dynamicSettings"
        const val SHOULD_PROMPT_APP_REVIEW = "shouldPromptAppReview"
        const val REFERRALS_ENABLED = "referralsEnabled"
        const val USER_IMPERSONATION_ENABLED = "userImpersonationEnabled"
        const val MINIMUM_LOG_LEVEL = "minimumLogLevel"
        const val RESCUE_ORGANIZATION_ACCESS = "rescueOrganizationAccess"
    }

    object Households {
        const val USER = "households.user"
        const val ALL = "households.all"
    }
}
