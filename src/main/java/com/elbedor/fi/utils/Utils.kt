/*
 * Holds app-wide helpers for session state, user identity, permission and connectivity checks,
 * dialogs and deeplinks, all backed by one private SharedPreferences file reached through the
 * application instance. A session begins when startSession stores "sessionId" and then fetches the
 * messaging token. Because registerHandset checks isLoggedIn, the token is only sent to the server
 * once that key exists. clearSession wipes every preference key and resets the logging, analytics
 * and support identities that identifyUser sets. Permission checks build on one another:
 * background location requires fine location, which requires system location to be on.
 */
package com.elbedor.fi.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.PermissionChecker
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.graphql.RegisterHandsetMutation
import com.elbedor.fi.graphql.type.RegisterHandsetInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.AccountModel
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.view.FiDialog
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.segment.analytics.Traits
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk

@Suppress("BlockingMethodInNonBlockingContext")
object Utils {
    val TAG: String = Utils::class.java.simpleName
    private const val isoDateFormatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val FILE_PROVIDER_AUTHORITY = "com.elbedor.fi.provider"
    /**
     * Computed on first access and cached for the process, so clientData keeps its deviceId even
     * after clearSession erases the stored key. Reading it may also generate and persist a new
     * deviceId.
     */
    val clientData: Map<String, String> by lazy {
        mapOf(
            "timezone" to TimeZone.getDefault().id,
            "platform" to "ANDROID",
            "version" to "2.16.2",
            "build" to "release".uppercase(),
            "deviceId" to deviceId,
            "osVersion" to Build.VERSION.RELEASE,
            "deviceModel" to deviceModel,
        )
    }

    val isInternalBuild: Boolean by lazy {
        "2.16.2".endsWith("-dev") || "2.16.2".endsWith("-internal")
    }

    val applicationContext: Context
        get() = FiApplication.instance.applicationContext

    /**
     * When logged out the empty branch does nothing. Otherwise the mutation is enqueued with a
     * null callback, so its result and any error are not observed here.
     */
    fun registerHandset(token: String) = if (!Utils.isLoggedIn) {
    } else {
        Apollo.client.mutate(
            RegisterHandsetMutation(
                RegisterHandsetInput(
                    deviceToken = token,
                )
            )
        ).enqueue(null)
    }

    /**
     * If the token task fails, nothing is registered and nothing is logged. On success the token
     * is handed to registerHandset, which still needs a stored session.
     */
    fun fetchTokenAndRegisterHandset() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            registerHandset(task.result!!)
        }
    }

    /**
     * The JvmName keeps the property getter from clashing on the JVM with the explicit
     * getSharedPreferences() function below. Each access asks the context for the preferences
     * again instead of keeping a field.
     */
    @get:JvmName("sharedPreferences")
    val sharedPreferences: SharedPreferences
        get() = applicationContext.getSharedPreferences("com.elbedor.fi", Context.MODE_PRIVATE)
    fun getSharedPreferences(): SharedPreferences = sharedPreferences

    /**
     * The session id must be stored before token registration starts, because registerHandset
     * sends nothing unless "sessionId" is present.
     */
    fun startSession(sessionId: String) {
        sharedPreferences.edit().putString("sessionId", sessionId).apply()
        fetchTokenAndRegisterHandset()
    }

    fun identifyUserFromPreferences() {
        // Reads the stored account under "households.user". If it is missing or null, no identity
        // is set.
        val user: AccountModel? = sharedPreferences.getObject("households.user", null)

        if (user != null) {
            identifyUser(user.id, user.email, user.firstName)
        }
    }

    fun identifyUser(userId: String, userEmail: String, firstName: String? = null) {
        FirebaseCrashlytics.getInstance().setUserId(userId)
        // Pending analytics events are flushed before identify, so events queued earlier are sent
        // before the new user id is attached.
        Segment.analytics.flush()
        Segment.analytics.identify(userId, Traits().putEmail(userEmail), null)
        // The name identifier is added only when firstName is non-null, while the email is always
        // set.
        Zendesk.INSTANCE.setIdentity(AnonymousIdentity.Builder().apply {
            firstName?.let { withNameIdentifier(it) }
            withEmailIdentifier(userEmail)
        }.build())
    }

    fun clearSession() {
        FiLogger.i(TAG, "Clearing session")
        // This clears every key in the file, not just the session. It removes "deviceId" and
        // "hasRequestedActivityRecognition" too, so a new device id is generated the next time one
        // is needed.
        sharedPreferences.edit().clear().apply()
        FiApplication.instance.bleDeviceManager.onLogout()
        FirebaseMessaging.getInstance().deleteToken()
        Segment.analytics.track("Logout")
        Segment.analytics.reset()
        Zendesk.INSTANCE.setIdentity(AnonymousIdentity())
        FirebaseCrashlytics.getInstance().setUserId("")
    }

    val sessionId: String?
        get() = sharedPreferences.getString("sessionId", null)

    /**
     * Only the key's presence is checked, so a stored session id counts as logged in whatever its
     * value.
     */
    val isLoggedIn: Boolean
        get() = sharedPreferences.contains("sessionId")

    fun showMessage(
        activity: Activity?,
        message: String,
        okText: String = "Ok",
        onOk: (() -> Unit)? = null,
    ) {
        // With no activity no dialog is shown, and onOk is never called.
        if (activity == null) return

        val dialog = FiDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton(okText) {
            onOk?.invoke()
        }
        dialog.show()
    }

    fun showConfirmation(
        activity: Activity?,
        message: CharSequence,
        onOk: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ) {
        if (activity == null) return

        val dialog = FiDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton("Yes") { onOk?.invoke() }
        dialog.setNegativeButton("No") { onCancel?.invoke() }
        dialog.show()
    }

    fun isPackageInstalled(packageName: String): Boolean {
        val pm = FiApplication.instance.packageManager
        return try {
            // An installed but disabled package returns false. A lookup failure such as an unknown
            // package is caught and also gives false.
            pm.getApplicationInfo(packageName, 0).enabled
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each access builds a new formatter set to UTC, so callers never share one mutable instance.
     */
    val isoDateFormat: SimpleDateFormat
        get() = SimpleDateFormat(isoDateFormatString, Locale.US).also {
            it.timeZone = TimeZone.getTimeZone("UTC")
        }

    private val deviceModel: String
        get() = if (Build.MODEL.startsWith(Build.MANUFACTURER)) Build.MODEL else "${Build.MANUFACTURER} ${Build.MODEL}"

    private val deviceId: String
        get() {
            var id = sharedPreferences.getString("deviceId", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                // commit writes synchronously, so the generated id is stored before it is
                // returned. Later reads then get the same id until the preferences are cleared.
                sharedPreferences.edit().putString("deviceId", id).commit()
            }
            return id
        }

    val isSystemLocationEnabled: Boolean
        get() {
            // From P the LocationManager flag is used, with a missing service counting as
            // disabled. Older versions read the secure LOCATION_MODE setting and treat any mode
            // other than off as enabled.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lm = FiApplication.instance.getSystemService(LocationManager::class.java)
                lm?.isLocationEnabled ?: false
            } else {
                Settings.Secure.getInt(
                    FiApplication.instance.contentResolver,
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF,
                ) != Settings.Secure.LOCATION_MODE_OFF
            }
        }

    private fun isPermissionGranted(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(
            FiApplication.instance,
            permission
        ) == PermissionChecker.PERMISSION_GRANTED
    }

    fun canAccessBluetooth(): Boolean {
        // Below S no runtime permission is checked and the result is always true. From S both scan
        // and connect must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN)
                && isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT))
    }

    fun canAccessFineLocation(): Boolean {
        return isSystemLocationEnabled && isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun canAccessBackgroundLocation(): Boolean {
        // It's worth noting that prior to Q, background location is granted at the same time
        // as foreground locaiton.  Starting in Q, the foreground location access is requested
        // and then background location access is requested as a secondary permission step.
        return if (isSystemLocationEnabled) {
            // canAccessFineLocation checks the system location switch again, so the outer check
            // only adds an early false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                canAccessFineLocation()
            } else {
                canAccessFineLocation()
                        && isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        } else {
            false
        }
    }

    val canAccessActivityRecognition: Boolean
        get() {
            // Below Q no runtime permission exists for this, so access is reported as granted.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                isPermissionGranted(Manifest.permission.ACTIVITY_RECOGNITION)
            else
                true
        }

    /**
     * Stored in the shared preferences file, so clearSession resets it to false.
     */
    var hasRequestedActivityRecognition: Boolean
        get() = sharedPreferences.getBoolean("hasRequestedActivityRecognition", false)
        set(value) = sharedPreferences.edit().putBoolean("hasRequestedActivityRecognition", value)
            .apply()

    /**
     * A new Gson is built on every access, using the same date pattern as isoDateFormat.
     */
    val gson: Gson
        get() {
            return GsonBuilder()
                .setDateFormat(isoDateFormatString)
                .create()
        }

    @SuppressLint("MissingPermission")
    suspend fun getLastLocation(): Location? {
        // The coroutine stays suspended until the location task completes. Without fine-location
        // access it resumes at once with null.
        return suspendCancellableCoroutine { continuation ->
            if (canAccessFineLocation()) {
                LocationServices.getFusedLocationProviderClient(FiApplication.instance)
                    .lastLocation
                    .addOnCompleteListener {
                        try {
                            // Reading result throws when the task failed. The exception is logged
                            // and the caller gets null instead.
                            continuation.resume(it.result)
                        } catch (e: Exception) {
                            FiLogger.e(TAG, "Unable to obtain last location", e)
                            continuation.resume(null)
                        }
                    }
            } else {
                continuation.resume(null)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun getConnectedWifiInfo(): WifiInfo? {
        // The active network must exist and have capabilities. Then it needs internet capability,
        // Wi-Fi transport and a COMPLETED supplicant state, or the result is null.
        val cm = FiApplication.instance.getSystemService(ConnectivityManager::class.java)!!

        // Null is returned when there is no active network.
        val n = cm.activeNetwork ?: return null

        val nc = cm.getNetworkCapabilities(n) ?: return null

        // See if there is an established WiFi connection with an internet connection.
        val connectionInfo =
            FiApplication.instance.getSystemService(WifiManager::class.java)!!.connectionInfo

        if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            && connectionInfo.supplicantState == SupplicantState.COMPLETED
        ) {
            return connectionInfo
        } else {
            return null
        }
    }

    val isNetworkAvailable: Boolean
        get() {
            // The return inside the innermost apply exits the getter, so true or false comes from
            // the internet capability. If there is no active network or no capabilities, control
            // falls through to false.
            FiApplication.instance.getSystemService(ConnectivityManager::class.java)!!.apply {
                activeNetwork?.apply {
                    getNetworkCapabilities(this)?.apply {
                        return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    }
                }
            }
            return false
        }

    fun deeplinkToPet(context: Context, petId: String, photoId: String? = null) {
        // Launched on GlobalScope, so the work is not tied to the caller's lifecycle. Failures
        // while building or starting the intent are logged and not rethrown, and a null intent
        // starts nothing.
        GlobalScope.launch {
            try {
                val uri = DeeplinkRouter.createPetProfileUri(petId, photoId)
                val intent = DeeplinkRouter.getIntentFromUri(context, uri)
                intent?.let {
                    context.startActivity(it)
                }
            } catch (e: Exception) {
                FiLogger.e(TAG, "Error handling pet profile deeplink", e)
            }
        }
    }
}
