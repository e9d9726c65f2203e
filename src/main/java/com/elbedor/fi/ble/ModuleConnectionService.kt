/*
 * Keeps a started service alive while modules are connected and feeds periodic location fixes and
 * activity-recognition results into the application's BleDeviceManager. A connection start shows
 * the notification and registers location and motion updates through pending intents aimed back at
 * this service. It can also launch a stored firmware update. Later deliveries of those pending
 * intents re-enter onStartCommand under their own action. A coroutine started in onCreate watches
 * connection-set changes and schedules stopSelf 30 seconds after the connected count reaches zero.
 * All coroutines run under one Job made in onCreate and cancelled in onDestroy, where updates are
 * removed and module connections dropped.
 */
package com.elbedor.fi.ble

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.elbedor.fi.application.FiApplication
import com.elbedor.fi.ble.dfu.DfuService
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.model.FirmwareUpdateModel
import com.elbedor.fi.utils.Utils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Foreground service that holds connections to modules and forwards location and motion updates
 * to the device manager.
 *
 * TODO: remove "deprecation" suppressors
 */
@Suppress("DEPRECATION")
class ModuleConnectionService : Service(), CoroutineScope {

    /**
     * Built with this service when the instance is constructed, before onCreate has run.
     */
    private val notificationUtils = ModuleNotificationUtils(this)
    /**
     * Set when the connected count reaches zero and cleared when a module is counted again; while
     * it is non-null, further zero counts schedule no second stop.
     */
    private var stopSelfJob: Job? = null
    /**
     * Counts deliveries that had no locations and whose fallback lookup also returned null; only a
     * delivery that carries locations, or reaching 5, resets it, so a successful fallback leaves
     * it unchanged.
     */
    private var emptyLocationsCount = 0
    /**
     * Parent of every coroutine launched here; it must be assigned in onCreate before
     * coroutineContext is read, or the lateinit access throws.
     */
    private lateinit var job: Job
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var activityRecognitionHelper: ActivityRecognitionHelper

    companion object {
        /**
         * 1000 * 60 = 60000 ms between requested fixes.
         */
        const val LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1000 * 60  // 1-minute interval
        const val DELAY_FOR_STOP_SELF: Long = 1000 * 30  // 30-second interval

        val TAG: String = ModuleConnectionService::class.java.simpleName

        /**
         * Keys and actions are prefixed with the simple class name, e.g.
         * "ModuleConnectionService.EXTRA_MODULE_INFO", and onStartCommand matches on these exact
         * strings.
         */
        val EXTRA_MODULE_INFO =
            ModuleConnectionService::class.java.simpleName + "." + "EXTRA_MODULE_INFO"
        val EXTRA_NUM_MODULES =
            ModuleConnectionService::class.java.simpleName + "." + "EXTRA_NUM_MODULES"
        val ACTION_START_DUE_TO_CONNECTION =
            ModuleConnectionService::class.java.simpleName + "." + "ACTION_START_DUE_TO_CONNECTION"
        val ACTION_LOCATION_UPDATE =
            ModuleConnectionService::class.java.simpleName + "." + "ACTION_LOCATION_UPDATE"
        val ACTION_MOTION_UPDATE =
            ModuleConnectionService::class.java.simpleName + "." + "ACTION_MOTION_UPDATE"

        /**
         * Convenience method for starting this service in the foreground.
         */
        fun startInForeground(context: Context, moduleInfo: ModuleInfo?, numModules: Int) {
            // The action routes onStartCommand into the connection-start branch; module info is
            // optional, but the module count is always attached.
            val intent = Intent(context, ModuleConnectionService::class.java)
            intent.action = ACTION_START_DUE_TO_CONNECTION
            if (moduleInfo != null) {
                // The cast picks the Parcelable overload of putExtra; a ModuleInfo that is not
                // Parcelable fails here with ClassCastException.
                intent.putExtra(EXTRA_MODULE_INFO, moduleInfo as android.os.Parcelable)
            }
            intent.putExtra(EXTRA_NUM_MODULES, numModules)
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Read on every access, so the application object must be a FiApplication or the cast throws.
     */
    internal val bleDeviceManager: BleDeviceManager
        get() = (application as FiApplication).bleDeviceManager

    /**
     * Because every launch uses this job, cancelling it in onDestroy stops the connection watcher,
     * a pending stop and any running firmware update.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        FiLogger.i(TAG, "ModuleConnectionService onCreate()")

        // Must precede startListeningForConnectionSetChanges, whose launch reads coroutineContext.
        job = Job()

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Motion results arrive as ACTION_MOTION_UPDATE starts of this same service.
        val pendingIntent = getPendingIntent(ACTION_MOTION_UPDATE)
        activityRecognitionHelper = ActivityRecognitionHelper(this, pendingIntent)

        startListeningForConnectionSetChanges()
    }

    private fun startListeningForConnectionSetChanges() {
        // Loops until the subscription closes or the scope is cancelled; the finally cancels the
        // subscription either way. Each event is used only as a trigger, and the count is re-read
        // from connectedOrUpdatingModules.
        launch {
            val connectionSetChanges = bleDeviceManager.connectionSetChanged.openSubscription()
            try {
                // Starts at 0, so the first non-zero count always counts as a change. It is
                // updated only in the non-zero branch: 2 → 0 → 2 re-posts nothing, while 2 → 0 → 1
                // re-posts.
                var numConnectedModules = 0
                for (connectionSetChange in connectionSetChanges) {
                    FiLogger.d(TAG, "Connection set change")
                    val latestNumConnectedModules = bleDeviceManager.connectedOrUpdatingModules.size
                    if (latestNumConnectedModules == 0) {
                        // if no active connections, schedule a job to stop the service after a short
                        // delay. this can be cancelled if another connection is established
                        if (stopSelfJob == null) {
                            FiLogger.d(TAG,
                                "Not connected to any modules, stopping service in 30000ms"
                            )
                            // A child of this scope; if it is not cancelled within 30000 ms,
                            // stopSelf leads to onDestroy, which cancels job.
                            stopSelfJob = launch {
                                delay(DELAY_FOR_STOP_SELF)
                                stopSelf()
                            }
                        }
                    } else {
                        // cancel the service shutdown job if it's not null
                        if (stopSelfJob != null) {
                            stopSelfJob?.cancel()
                            stopSelfJob = null
                        }

                        // if the number of active connections has changed, re-post notification
                        if (latestNumConnectedModules != numConnectedModules) {
                            numConnectedModules = latestNumConnectedModules

                            // the notification is only updated here before Android 12
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                notificationUtils.showNotificationUsingDeviceManager()
                            }
                        }
                    }
                }
            } finally {
                connectionSetChanges.cancel()
            }
        }
    }

    private fun createLocationRequest(): LocationRequest {
        // Asks for high-accuracy fixes every 60000 ms; the class-level suppression covers this
        // constructor.
        return LocationRequest().apply {
            interval = LOCATION_UPDATE_INTERVAL_IN_MILLISECONDS
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /** Helper method for building pending intents targeted at this service.  */
    private fun getPendingIntent(actionName: String): PendingIntent {
        val intent = Intent(this, ModuleConnectionService::class.java)
            .setAction(actionName)
        // Every action shares request code 0, but the intents differ by action, so each gets its
        // own PendingIntent. Rebuilding one with the same action returns a match, which onDestroy
        // relies on. FLAG_MUTABLE lets the location and recognition services add their result
        // extras on Android 12+, where a mutability flag is mandatory.
        return PendingIntent.getService(
            this,
            0,
            intent,
            // Necessary due to Android 12+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FiLogger.d(TAG, "ModuleConnectionService onStartCommand $intent")
        FirebaseCrashlytics.getInstance().log("$TAG: onStartCommand $intent")

        // stop service if background location can't be accessed
        if (!Utils.canAccessBackgroundLocation()) {
            FiLogger.e(TAG, "Location services unavailable")
            stopSelf()
            return START_NOT_STICKY
        }

        // A null intent, as on a sticky restart, does nothing and keeps the service sticky.
        when (intent?.action ?: return START_STICKY) {
            ACTION_START_DUE_TO_CONNECTION -> {
                FiLogger.i(TAG, "Started due to connection to module")

                // Shows the notification from the extras that startInForeground put in this
                // intent.
                notificationUtils.showNotificationUsingIntent(intent)

                // start location updates
                FiLogger.i(TAG, "Starting location updates")
                // Further fixes come back through the ACTION_LOCATION_UPDATE branch below.
                fusedLocationClient.requestLocationUpdates(
                    createLocationRequest(),
                    getPendingIntent(ACTION_LOCATION_UPDATE)
                )

                // reset AR state and start AR updates
                bleDeviceManager.latestMotionUpdate = null
                activityRecognitionHelper.requestUpdates()

                // manually update the Module's firmware if necessary
                updateModuleFirmwareIfNecessary()
            }
            ACTION_LOCATION_UPDATE -> {
                // extractResult yields null when the intent carries no result, which is treated as
                // an empty list.
                val locationResult = LocationResult.extractResult(intent)
                val locations = locationResult?.locations ?: listOf()
                if (locations.isNotEmpty()) {
                    emptyLocationsCount = 0 // reset

                    launch {
                        bleDeviceManager.handleLocationUpdate(locations)
                    }
                } else {
                    // fetch location manually
                    launch {
                        try {
                            // TODO: Verify this works before removing?
                            val location = Utils.getLastLocation()
                            if (location != null) {
                                bleDeviceManager.handleLocationUpdate(listOf(location))
                            } else {
                                // Five null fallbacks in a row take the count 1..5, log one error
                                // and return it to 0, so the error repeats at most once per five.
                                emptyLocationsCount++
                                if (emptyLocationsCount >= 5) {
                                    FiLogger.e(TAG, "Repeating null or empty locations")
                                    emptyLocationsCount = 0 // reset
                                }
                            }
                        } catch (e: Exception) {
                            // A failed lookup is logged only; the empty-location count does not
                            // change.
                            FiLogger.e(TAG, "Manual last location lookup failed", e)
                        }
                    }
                }
            }
            ACTION_MOTION_UPDATE -> {
                // Null when the intent holds no recognition result; the stored motion update is
                // then kept.
                val motionUpdate = activityRecognitionHelper.getDataFromIntent(intent)
                if (motionUpdate != null) {
                    FiLogger.i(TAG, "Motion update: " + motionUpdate.toJson())
                    // Kept until the next connection start or onDestroy clears it.
                    bleDeviceManager.latestMotionUpdate = motionUpdate
                } else {
                    FiLogger.w(TAG, "Motion update intent did not have result")
                }
            }
            else -> FiLogger.e(TAG, "Received unknown action")
        }

        // stay running so location updates continue
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

        // Rebuilt with the same action and request code, so it matches the registered
        // PendingIntent.
        fusedLocationClient.removeLocationUpdates(getPendingIntent(ACTION_LOCATION_UPDATE))
        bleDeviceManager.disconnectFromAllDevices(DeviceType.MODULE)

        activityRecognitionHelper.removeUpdates()
        bleDeviceManager.latestMotionUpdate = null

        FiLogger.i(TAG, "ModuleConnectionService destroyed")
        FirebaseCrashlytics.getInstance().log("$TAG: onDestroy")

        // Cancelled last; a DFU still running is interrupted, and its finally clears the updating
        // flag.
        job.cancel()
    }

    /**
     * Performs a pending module firmware update, if one was stored, on Android 12+ devices.
     */
    private fun updateModuleFirmwareIfNecessary() {
        // not necessary for pre-Android 12 devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }

        // fetch the pending firmware update
        val firmwareUpdate =
                Utils.sharedPreferences.getObject<FirmwareUpdateModel?>("pending_firmware_update", null)
        // Null means no update is stored.
        if (firmwareUpdate == null) {
            return
        }

        FiLogger.i(TAG, "Determined that device " + firmwareUpdate.moduleId + " needs firmware update")
        launch {
            // Matches the module's serial number to moduleId; if that module is not connected, the
            // stored update stays for a later connection start.
            val bleModuleManager =
                bleDeviceManager.connectedModules
                    .firstOrNull { it.getInfo()?.serialNumber == firmwareUpdate.moduleId }
            if (bleModuleManager == null) {
                return@launch
            }

            // clear the device firmware update now in-flight
            Utils.sharedPreferences.edit().remove("pending_firmware_update").apply()

            // The stored update was removed just above, so a failure or timeout does not cause a
            // retry on the next start.
            try {
                // set updating flag while the DFU runs
                bleModuleManager.isFirmwareUpdating.set(true)

                // initiate DFU service (and time out after 20 min)
                withTimeout(20 * 60 * 1000) {
                    DfuService.performDfu(
                        this@ModuleConnectionService,
                        firmwareUpdate.downloadUrl,
                        bleModuleManager.address
                    )
                }
            } catch (e: Exception) {
                bleModuleManager.logError(TAG, "Error during device firmware update!", e)
                // TimeoutCancellationException is a CancellationException subtype, so this second
                // log singles out the app-level timeout from other failures.
                if (e is TimeoutCancellationException) {
                    bleModuleManager.logError(TAG, "DFU update timed out at app level!")
                }
            } finally {
                // Runs on success, failure, timeout or cancellation, so the flag is cleared
                // whenever the attempt ends.
                bleModuleManager.isFirmwareUpdating.set(false)
            }
        }
    }
}
