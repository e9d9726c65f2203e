/*
 * Keeps app-wide feature flags and a minimum log priority, mirroring each value into shared
 * preferences so the last known state survives restarts. Construction loads every value from
 * preferences. refreshFlags or refreshFlagsSuspend then fetch settings with a GraphQL query and
 * overwrite them, and each custom setter writes the new value straight back. Named dynamic flags
 * are looked up in a string-to-boolean map, where a missing key reads as false.
 */
package com.elbedor.fi.manager

import android.util.Log
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.extensions.getAsBooleanOrNull
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.graphql.GetFeatureFlagsQuery
import com.elbedor.fi.graphql.type.LogLevel
import com.elbedor.fi.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class FeatureFlagManager : CoroutineScope {
    companion object {
        /**
         * The getter is renamed for the JVM because its default name, getInstance, would clash
         * with the explicit getInstance() function below.
         */
        @get:JvmName("instance")
        val instance: FeatureFlagManager
            get() = FiApplication.instance.featureFlagManager
        fun getInstance(): FeatureFlagManager = instance

        /**
         * Android priorities rise with severity, so with INFO as the floor, VERBOSE and DEBUG
         * messages are rejected until preferences or the server say otherwise.
         */
        const val DEFAULT_MINIMUM_LOG_PRIORITY = Log.INFO
    }

    private var job: Job = Job()
    /**
     * Coroutines started by launch run on the Default dispatcher as children of this one job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * apply() queues the preference write asynchronously, so the in-memory value is current before
     * the disk copy is.
     */
    private var minimumLogPriority: Int = DEFAULT_MINIMUM_LOG_PRIORITY
        set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putInt("minimumLogLevel", value)
                .apply()
        }

    var userImpersonationEnabled: Boolean = false
        private set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putBoolean("userImpersonationEnabled", value)
                .apply()
        }

    var rescueOrganizationAccess: Boolean = false
        private set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putBoolean("rescueOrganizationAccess", value)
                .apply()
        }

    private var promptAppReviewFlag: Boolean = false
        set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putBoolean("shouldPromptAppReview", value)
                .apply()
        }

    /**
     * Both conditions must hold: the server flag must be set and the "hasPromptedAppReview"
     * preference must not be true. This class never writes that preference.
     */
    val shouldPromptAppReview: Boolean
        get() {
            return promptAppReviewFlag && !Utils.sharedPreferences.getBoolean("hasPromptedAppReview", false)
        }

    var referralsEnabled: Boolean = false
        private set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putBoolean("referralsEnabled", value)
                .apply()
        }

    private var dynamicSettings: Map<String, Boolean> = emptyMap()
        set(value) {
            field = value

            Utils.sharedPreferences.edit()
                .putObject("dynamicSettings", value)
                .apply()
        }

    private val debugDynamicSettings: Map<String, Boolean> = mapOf(
        "notificationInboxEnabled" to true,
        "walkClapsEnabled" to true,
        "motionActivityReportingEnabled" to true,
        "prodPacksEnabled" to true
    )

    /**
     * Every assignment here goes through a custom setter, so each value just read is immediately
     * written back under the same key.
     */
    init {
        val sharedPreferences = Utils.sharedPreferences
        minimumLogPriority = sharedPreferences.getInt("minimumLogLevel", DEFAULT_MINIMUM_LOG_PRIORITY)
        userImpersonationEnabled = sharedPreferences.getBoolean("userImpersonationEnabled", false)
        rescueOrganizationAccess = sharedPreferences.getBoolean("rescueOrganizationAccess", false)
        promptAppReviewFlag = sharedPreferences.getBoolean("shouldPromptAppReview", false)
        referralsEnabled = sharedPreferences.getBoolean("referralsEnabled", false)

        // Retrieve dynamic settings from Shared Preferences
        val sharedPrefMap = sharedPreferences.getObject("dynamicSettings", emptyMap<String, Any>()) as Map<*, *>
        // Only Boolean values survive. For example, a stored {"a": true, "b": "x"} becomes {"a":
        // true}. A non-String key makes the cast throw.
        val booleanMap = mapOf(*sharedPrefMap.mapNotNull { (key, value) ->
            if (value is Boolean) {
                key as String to value
            } else {
                null
            }
        }.toTypedArray())
        dynamicSettings = booleanMap
    }

    /**
     * Example: with the default floor INFO (4), DEBUG (3) returns false and WARN (5) returns true.
     */
    fun isValidLogPriority(priority: Int): Boolean {
        return priority >= minimumLogPriority
    }

    /**
     * Fire-and-forget: any exception is swallowed, leaving the previously loaded values in place.
     */
    fun refreshFlags() {
        launch {
            try {
                refreshFlagsSuspend()
            } catch (exception: Exception) {
            }
        }
    }

    suspend fun refreshFlagsSuspend() {
        val currentFlags = getFeatureFlags()
        // If data, currentUser or settings is null, nothing changes. Otherwise every field is
        // overwritten, and dynamicSettings is replaced wholesale, so keys absent from the response
        // start reading false.
        currentFlags.data?.currentUser?.settings?.let { settings ->
            minimumLogPriority = logLevelToPriority(settings.minimumLogLevel)
            userImpersonationEnabled = settings.userImpersonationEnabled
            rescueOrganizationAccess = settings.rescueOrganizationAccess
            promptAppReviewFlag = settings.shouldPromptAppReview
            referralsEnabled = settings.referralsEnabled
            // Entries whose JSON value is null, or for which getAsBooleanOrNull returns null, are
            // dropped rather than stored.
            dynamicSettings = mapOf(*settings.dynamicSettings.entrySet()
                .mapNotNull { (key, jsonValue) ->
                    jsonValue?.getAsBooleanOrNull()?.let { boolValue ->
                        key to boolValue
                    }
                }
                .toTypedArray())
        }
    }

    /**
     * The else branch covers every other LogLevel value and maps it to Log.DEBUG.
     */
    private fun logLevelToPriority(level: LogLevel): Int {
        return when (level) {
            LogLevel.VERBOSE -> Log.VERBOSE
            LogLevel.INFO -> Log.INFO
            LogLevel.WARNING -> Log.WARN
            LogLevel.ERROR -> Log.ERROR
            else -> Log.DEBUG
        }
    }

    /**
     * Exceptions from the query or from throwIfHasErrors propagate to the caller, and refreshFlags
     * discards them.
     */
    private suspend fun getFeatureFlags(): Response<GetFeatureFlagsQuery.Data> {
        return withContext(Dispatchers.Default) {
            Apollo.client.query(GetFeatureFlagsQuery())
                .await()
                .throwIfHasErrors()
        }
    }

    /**
     * Each getter below returns false when its key is missing. This one reads
     * "prodContactSuggestionsEnabled", a key that differs from the property name.
     */
    val contactSuggestionsEnabled: Boolean
        get() = dynamicSettings["prodContactSuggestionsEnabled"] ?: false

    val connectedWifiReportingEnabled: Boolean
        get() = dynamicSettings["connectedWifiReportingEnabled"] ?: false

    val photoCommentsEnabled: Boolean
        get() = dynamicSettings["photoCommentsEnabled"] ?: false

    val commentComplaintsEnabled: Boolean
        get() = dynamicSettings["commentComplaintsEnabled"] ?: false

    val notificationInboxEnabled: Boolean
        get() = dynamicSettings["notificationInboxEnabled"] ?: false

    val motionActivityReportingEnabled: Boolean
        get() = dynamicSettings["motionActivityReportingEnabled"] ?: false

    val walkClapsEnabled: Boolean
        get() = dynamicSettings["walkClapsEnabled"] ?: false

    val sleepSummaryEnabled: Boolean
        get() = dynamicSettings["sleepSummaryEnabled"] ?: false

    val webviewSubscriptionPurchaseEnabled: Boolean
        get() = dynamicSettings["webviewSubscriptionPurchaseEnabled"] ?: false

    val baseRelocationPromptEnabled: Boolean
        get() = dynamicSettings["baseRelocationPromptEnabled"] ?: false

    val notificationsMenuItemEnabled: Boolean
        get() = dynamicSettings["notificationsMenuItemEnabled"] ?: false

    val series2UpsellBlackFridayStyleEnabled: Boolean
        get() = dynamicSettings["series2UpsellBlackFridayStyleEnabled"] ?: false
}
