/*
 * Tracks each Bluetooth device found by scanning as one FiManager per address, decides which of
 * them to connect to, and runs the work that follows a connection. Background scan batches flow
 * through handleBackgroundScanResults into registerScanResult. A separate loop in
 * connectToDevicesInBackground picks at most one candidate per interval and connects to it under
 * globalConnectionMutex, the same lock that foreground lookups take. establishConnection lets a
 * caller-supplied decision keep or drop each link: kept modules go on to firmware checks and
 * request proxying, and kept bases run their connect operations and are then disconnected. The
 * authorized module set is shared state, loaded from and saved to the FiBle preferences and
 * replaced from pet data or the GraphQL API.
 */
package com.elbedor.fi.ble

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.SystemClock
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.ble.dfu.DfuService
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.ble.scanner.FiScanResult
import com.elbedor.fi.ble.scanner.FiScanner
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.extensions.secondsToMs
import com.elbedor.fi.extensions.minutesToMs
import com.elbedor.fi.graphql.AssignChargingBaseMutation
import com.elbedor.fi.graphql.AssignModuleMutation
import com.elbedor.fi.graphql.CheckModuleFirmwareUpdateQuery
import com.elbedor.fi.graphql.GetAuthorizedPetsQuery
import com.elbedor.fi.graphql.ReportChargingBaseAtPositionMutation
import com.elbedor.fi.graphql.type.ConnectedWifiInput
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.graphql.type.PositionInput
import com.elbedor.fi.graphql.type.RecentlySeenBaseInput
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.ChargingBaseModel
import com.elbedor.fi.model.DeviceModel
import com.elbedor.fi.model.FirmwareUpdateModel
import com.elbedor.fi.model.MotionModel
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.utils.Utils
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.withTimeout
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import unnamed.StructuredLogs

/**
 * Acts as its own CoroutineScope. The context holds no Job, so coroutines launched here are not
 * children of a common parent that could cancel them together.
 */
class BleDeviceManager(private val context: Context) : CoroutineScope {

    /**
     * Built anew on each access. The handler ignores cancellations and
     * CannotManipulateModuleWhileFirmwareUpdating and logs every other uncaught failure under the
     * name "main".
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + loggingExceptionHandler("main")

    /**
     * Shared map keyed by the moduleId from pet data, which is compared against device serial
     * numbers. Read through getAuthorizedModules and replaced by setAuthorizedPets,
     * loadAuthorizedModules, loadAuthorizedModulesFromPreferences and onLogout.
     */
    private val authorizedModules = AuthorizedModulesState(coroutineContext)

    /**
     * Serial numbers of bases that establishConnectionIfNecessary may stay connected to. It is not
     * assigned anywhere in this class, so it stays empty until something outside sets it.
     */
    var authorizedBaseIds: List<String> = listOf()

    /**
     * One manager per Bluetooth address. registerScanResult adds entries, and nothing in this
     * class removes them.
     */
    private val managerMap = ConcurrentHashMap<String, FiManager>()
    /**
     * Held around each background connection attempt and each foreground search, so the two never
     * overlap.
     */
    private val globalConnectionMutex = Mutex()

    /**
     * Conflated, so listeners see at most one pending signal however many connections change. It
     * is passed to every manager and sent when establishConnection keeps a link.
     */
    val connectionSetChanged = BroadcastChannel<Unit>(Channel.CONFLATED)

    /**
     * Bases whose last advertising packet is younger than 45.secondsToMs(). Their serial numbers
     * go into every location report. Example: a base last seen 40 seconds ago is included and one
     * seen 50 seconds ago is not.
     */
    val recentlySeenBaseManagers: List<FiManager>
        get() = allManagers.filter {
            it is FiBaseManager &&
                    (DeviceTimestamps.time - it.timestamps.lastAdvertisingPacketSeenAt.get()) < 45.secondsToMs()
        }

    /**
     * Set from outside this class. When present, locationToLocationReportInput adds it to the
     * report params as androidActivityType.
     */
    var latestMotionUpdate: MotionModel? = null

    /**
     * Snapshot copy of the map values, so callers can iterate while scan results add managers
     * concurrently.
     */
    private val allManagers: List<FiManager>
        get() {
            return managerMap.values.toList()
        }

    /**
     * Counts a module while it is connected or while a firmware update is running, even if the
     * link is down. Location reports and the authorized-set comparison use this list.
     */
    val connectedOrUpdatingModules: List<FiModuleManager>
        get() = allManagers
            .filterIsInstance<FiModuleManager>()
            .filter { it.isConnected() || it.isFirmwareUpdating.get() }

    val connectedModules: List<FiModuleManager>
        get() = allManagers
            .filterIsInstance<FiModuleManager>()
            .filter{ it.isConnected() }

    val connectedBases: List<FiBaseManager>
        get() = allManagers
            .filterIsInstance<FiBaseManager>()
            .filter { it.isConnected() }

    val allConnectedDevices: List<FiManager>
        get() = allManagers
            .filter{it.isConnected()}

    private val ledCoordinator = LedCoordinator(this)
    fun setModuleLed(moduleId: String, ledColorCode: Int) {
        ledCoordinator.setModuleLed(moduleId, ledColorCode)
    }

    /**
     * These three coroutines start as soon as the manager is built and run independently. The scan
     * loop ends when the scanner's channel closes, and the connect loop never returns on its own;
     * the completion handlers log whenever either stops.
     */
    init {
        // Restores the authorized set saved in SharedPreferences, so background connecting can
        // work without first querying the API.
        launch { loadAuthorizedModulesFromPreferences() }

        launch {
            handleBackgroundScanResults()
        }.invokeOnCompletion {
            FiLogger.i(TAG,"handleBackgroundScanResults finished")
        }

        launch {
            connectToDevicesInBackground()
        }.invokeOnCompletion {
            FiLogger.i(TAG, "connectToDevicesInBackground finished")
        }
    }

    suspend fun getAuthorizedModules() = authorizedModules.get()

    /**
     * Returns the existing manager for the advertised address, or creates one of the matching
     * type. It then refreshes the manager's advertising timestamp and marks it scanned. Both
     * background batches and foreground scan results pass through here.
     */
    internal fun registerScanResult(result: FiScanResult) : FiManager {
        val address = result.device.address
        val manager = managerMap[address] ?: run {
            val newManager = when(result.deviceType) {
                DeviceType.MODULE -> FiModuleManager(
                    context,
                    result.device.address,
                    coroutineContext,
                    connectionSetChanged,
                )
                DeviceType.BASE -> FiBaseManager(
                    context,
                    result.device.address,
                    coroutineContext,
                    connectionSetChanged,
                )
            }
            // Two threads may build a manager for the same new address at once. putIfAbsent keeps
            // whichever was stored first and the other object is dropped, so every caller gets the
            // same instance.
            managerMap.putIfAbsent(address, newManager) ?: newManager
        }

        // This timestamp drives both recentlySeenBaseManagers and the one-minute freshness test in
        // getCandidateDeviceToConnectTo.
        manager.timestamps.lastAdvertisingPacketSeenAt.set(DeviceTimestamps.time)
        manager.isScanned.set(true)
        return manager
    }

    /**
     * Pairs the kept manager with the info read on connect and the value returned by the caller's
     * decision.
     */
    data class ConnectionResult<T>(
        val manager: FiManager,
        val deviceInfo: DeviceInfo,
        val data: T,
    )

    /**
     * Connects, reads the device info, then asks shouldStayConnected. A null answer, or an
     * exception thrown by the decision, disconnects and returns null. Any other value keeps the
     * link, signals connectionSetChanged and comes back as data. The lambda receives this class as
     * its scope.
     */
    internal suspend fun <T> establishConnection(
        manager: FiManager,
        shouldStayConnected : suspend (CoroutineScope, DeviceInfo) -> T?
    ) : ConnectionResult<T>? {
            FiLogger.i(TAG, "Establishing connection to ${manager.address}, device type = ${manager.deviceType}", StructuredLogs.BleStartConnect(manager.getPeripheralInfo()))

            /**
             * Throws instead of reusing the link. Both the background loop and the foreground
             * search catch this and move on.
             */
            if (manager.isConnected()) {
                throw Exception("Already connected to device")
            }
            /**
             * Failures during connect or interrogation propagate to the caller; only exceptions
             * from the decision lambda are turned into a disconnect.
             */
            val info = manager.connectAndInterrogate()

            val intent = try {
                shouldStayConnected(this, info)
            } catch (e: Exception) {
                manager.logError(TAG, "Exception in shouldStayConnected", e)
                null
            }

            if (intent == null) {
                FiLogger.i(TAG, "Not interested, disconnecting")
                manager.disconnectSuspend()
            } else {
                FiLogger.i(TAG, "Staying connected")

                // The channel is conflated, so this send does not wait for listeners.
                connectionSetChanged.send(Unit)
                return ConnectionResult(manager, info, intent)
            }

            return null
    }

    /**
     * Returns right after launching three coroutines from this class's own scope, one each for
     * getter, motion and moment requests. Without stored device info, nothing is started.
     */
    internal suspend fun proxyModuleRequests(manager: FiModuleManager) {
        val deviceInfo = manager.getInfo()

        if (deviceInfo == null) {
            FiLogger.w(TAG, "Attempted to proxy module requests for $manager, but no device info")
            return
        }

        val operations = ModuleGattOperations(manager)

        launch {
            operations.proxyGetterRequests(manager, deviceInfo)
        }

        launch {
            operations.proxyMotionRequests()
        }

        launch {
            operations.proxyMomentRequests()
        }
    }

    /**
     * Returns true only when a flash run was started; in that case finishedCallback runs when the
     * run ends. Every other path calls finishedCallback itself before returning false. The
     * last-check time is stored only after a successful query, so failed queries are retried on
     * the next connect.
     */
    suspend fun checkFirmwareUpdate(module: FiModuleManager, info: DeviceInfo, finishedCallback: () -> Unit) : Boolean {
        val lastFirmwareUpdateCheckAt = Utils.getSharedPreferences().getLong("last_firmware_update_check", -1)
        // Example: a check stored at wall time T skips every call until T plus
        // FIRMWARE_UPDATE_BACKOFF milliseconds have passed. A stored -1 means no check has been
        // made yet.
        val shouldSkipFirmwareUpdateCheck = lastFirmwareUpdateCheckAt != -1L && System.currentTimeMillis() - lastFirmwareUpdateCheckAt < FIRMWARE_UPDATE_BACKOFF
        if (shouldSkipFirmwareUpdateCheck) {
            FiLogger.d(TAG, "Skipping firmware update check")
            finishedCallback()
            return false
        }

        val url = try {
            val response = Apollo.client.query(
                CheckModuleFirmwareUpdateQuery(info.serialNumber, info.firmwareRevision)
            ).await().throwIfHasErrors()

            Utils.getSharedPreferences().edit()
                .putLong("last_firmware_update_check", System.currentTimeMillis())
                .apply()

            // Null whenever any link in this chain is missing, which leaves the module untouched.
            response.data?.device?.firmwareUpdate?.downloadUrl
        } catch (e: Exception) {
            module.logError(TAG, "Error getting firmware update download URL", e)
            null
        }

        // On Android 12 and later, the update is only stored under pending_firmware_update. This
        // method starts no flash there and returns false.
        if (url != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Utils.getSharedPreferences().edit().putObject("pending_firmware_update", FirmwareUpdateModel(url, info.serialNumber)).apply()
        }

        var updating = false
        // Below Android 12, the flash runs in its own coroutine, so this method returns true
        // without waiting for the flash to finish.
        if (url != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            FiLogger.i(TAG, "Determined that device ${info.serialNumber} needs firmware update")
            updating = true
            launch {
                checkFirmwareUpdateDownload(module, finishedCallback, url)
            }
        }

        if (!updating) {
            finishedCallback()
            return false
        }

        return true
    }

    /**
     * The conversion sits inside the loop, so the same locations are converted again for each
     * module, re-reading the recently seen bases and motion state every time.
     */
    suspend fun handleLocationUpdate(locations: List<Location>) {
        FiLogger.d(ModuleConnectionService.TAG, "Got locations: $locations")

        for (manager in connectedOrUpdatingModules) {
            val formattedLocations = locations.map { locationToLocationReportInput(it) }

            manager.addLocations(formattedLocations)
        }
    }

    /**
     * Builds one report from a location: date, position and accuracy, plus recently seen base
     * serials, optional Wi-Fi info behind a feature flag, and the latest motion value in params.
     */
    private suspend fun locationToLocationReportInput(location: Location): LocationReportInput {
        return LocationReportInput(
            date = Date(location.time),
            position = PositionInput(location.latitude, location.longitude),
            altitude = Input.fromNullable(location.altitude),
            horizontalAccuracy = location.accuracy.toDouble(),
            verticalAccuracy = Input.optional(
                // verticalAccuracyMeters requires API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Infinite and NaN accuracies become null. Input.optional turns null into an
                    // absent field, whereas Input.fromNullable sends an explicit null.
                    location.verticalAccuracyMeters.toDouble().takeIf { !it.isInfinite() && !it.isNaN() }
                } else {
                    null
                }
            ),
            recentlySeenBases = Input.fromNullable(
                recentlySeenBaseManagers
                    .mapNotNull { it.getInfo()?.serialNumber }
                    .map { RecentlySeenBaseInput(it) }
            ),
            connectedWifiInput = if (FeatureFlagManager.instance.connectedWifiReportingEnabled) {
                // Sends an explicit null when no Wi-Fi info is available. The filter removes every
                // double-quote character from the SSID.
                Input.fromNullable(
                    Utils.getConnectedWifiInfo()?.let { wifiInfo ->
                        ConnectedWifiInput(
                            ssid = Input.optional(wifiInfo.ssid?.filter { it != '"' }),
                            bssid = Input.optional(wifiInfo.bssid),
                        )
                    }
                )
            } else {
                // With the flag off, the field is left out of the request entirely.
                Input.absent()
            },
            params = Input.optional(
                JsonObject().apply {
                    latestMotionUpdate?.toJson()?.also {
                        add("androidActivityType", it)
                    }
                }.takeIf {
                    // Params carries only the motion key, so with no motion value the empty object
                    // fails this test and params is omitted.
                    it.size() > 0
                }
            )
        )
    }

    /**
     * Consumes batches from the scanner's background channel until it closes. Each batch registers
     * every result, then logs a snapshot of all managers. A batch that throws is logged and
     * skipped, and the loop goes on.
     */
    private suspend fun handleBackgroundScanResults() {
        FiLogger.i(TAG, "handleBackgroundScanResults()")

        val scanner = FiScanner.getInstance(context)
        for (results in scanner.backgroundScanResultsChannel) {
            try {
                for (result in results) {
                    registerScanResult(result)
                }

                for (manager in allManagers) {
                    FiLogger.d(TAG, "Current manager: $manager", StructuredLogs.BleStateSnapshot(manager.getPeripheralInfo(), manager.getConnectionStateForLogging()))
                }
            } catch (e: Exception) {
                FiLogger.e(TAG, "Exception registering scan results", e)
            }
        }
    }

    /**
     * Picks at most one device. It returns null when the serials of connected or updating modules
     * equal the authorized set. Otherwise it prefers an authorized module, and falls back to the
     * eligible device attempted least recently.
     */
    private suspend fun getCandidateDeviceToConnectTo(): FiManager? {
        val now = DeviceTimestamps.time

        // A candidate must be marked scanned, be disconnected, have advertised within
        // 1.minutesToMs(), and be past its avoidConnectionUntil time.
        val candidateManagers = allManagers.filter {
            it.isScanned.get() &&
                    !it.isConnected() &&
                    (now - it.timestamps.lastAdvertisingPacketSeenAt.get()) < 1.minutesToMs() &&
                    it.timestamps.avoidConnectionUntil.get() < DeviceTimestamps.time
        }

        val authorizedModules = getAuthorizedModules()
        val connected = connectedOrUpdatingModules.mapNotNull { it.getInfo()?.serialNumber }
        val authorized = authorizedModules.keys
        // Set equality. With authorized {A, B} and modules A and B connected, nothing is picked,
        // even if bases are advertising; with only A connected, the search continues. An empty
        // authorized set with no connected modules also returns null.
        if (authorized == connected.toSet()) {
            return null
        }

        // Matches only a module whose stored info carries an authorized serial. A null serial
        // never matches, because the map keys are non-null strings.
        val managerToConnectTo = candidateManagers.find {
            it.deviceType == DeviceType.MODULE && authorizedModules.containsKey(it.getInfo()?.serialNumber)
        }

        if (managerToConnectTo != null) {
            FiLogger.d(TAG, "Decided to connect to authorized module ${managerToConnectTo.getInfo()?.serialNumber} (address: ${managerToConnectTo.address}), now=$now")
            return managerToConnectTo
        }

        // This fallback covers both modules and bases. Devices whose info was read within the last
        // 60 minutes are excluded. Example: with now at 10,000,000 ms, a read at 7,000,000 (50
        // minutes ago) is excluded and one at 6,000,000 (about 67 minutes ago) is kept. The rest
        // are sorted oldest connection attempt first.
        val modulesSortedByAttemptTime = candidateManagers
            .filter {
                val info = it.getInfo()
                if (info == null || (now - it.timestamps.infoInterrogatedAt.get()) > 60.minutesToMs()) {
                    true
                } else {
                    false
                }
            }.sortedBy { it.timestamps.connectionAttemptedAt.get() }

        val first = modulesSortedByAttemptTime.firstOrNull() ?: return null

        FiLogger.d(TAG, "Decided to connect to device that we least recently tried to connect to (${first.address}), now=$now")

        return first
    }

    /**
     * Returned to foreground callers to report whether connecting started a firmware update on the
     * module.
     */
    data class ModuleConnectionOutcome(
        val firmwareUpdating: Boolean,
    )

    /**
     * Runs the firmware check with a callback that starts request proxying once the check or
     * update is done. Below Android 12, it also refreshes the foreground notification with the
     * module's authorized info and the count of connected or updating modules.
     */
    internal suspend fun onModuleConnected(connectedModule: FiModuleManager, moduleInfo: DeviceInfo) : ModuleConnectionOutcome {
        FiLogger.i(TAG, "onModuleConnected()")

        val backgroundJob = connectedModule.getBackgroundJob()

        /**
         * The callback may run before checkFirmwareUpdate returns (skipped check, or no update to
         * flash), or later from the flashing coroutine.
         */
        val firmwareUpdating = checkFirmwareUpdate(connectedModule, moduleInfo) {

            // update finished
            fun runningFirmwareUpdater() : Boolean {
                // A missing background job counts as no updater running.
                val firmwareUpdaterLock = backgroundJob ?: return false
                if (!firmwareUpdaterLock.isActive) { return false }
                return true
            }

            FiLogger.d(TAG, "Was running firmware updater ${runningFirmwareUpdater()}")

            // Before Android 12 the module is left to the updater while its job is still active.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                if (runningFirmwareUpdater()) {
                    FiLogger.d(TAG, "Not running the firmware updater")
                    return@checkFirmwareUpdate
                }
            }

            FiLogger.i(TAG, "Finished checking for firmware update")
            // Proxy module requests within the module's job so they end with it
            launch {
                supervisorScope {
                    launch(backgroundJob + loggingExceptionHandler("proxying")) {
                        proxyModuleRequests(connectedModule)
                    }
                }
            }
        }

        // Update our notification
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Read again here so the notification reflects the current set; a missing entry passes
            // null.
            val authorizedModules = getAuthorizedModules()
            ModuleConnectionService.startInForeground(
                context,
                authorizedModules[moduleInfo.serialNumber],
                connectedOrUpdatingModules.size,
            )
        }

        return ModuleConnectionOutcome(
            firmwareUpdating = firmwareUpdating
        )
    }

    /**
     * A base is kept only long enough for its connect operations. They get 10 seconds via
     * withTimeout, any failure (including the timeout) is logged, and the base is disconnected
     * either way.
     */
    private suspend fun onBaseConnected(connectedBase: FiBaseManager, deviceInfo: DeviceInfo, reason: BaseConnectionReason) {
        try {
            try {
                withTimeout(10_000L) {
                    connectedBase.performConnectOperations(deviceInfo, reason)
                }
            } catch (e: Exception) {
                connectedBase.logError(TAG, "Failed to perform operations on base connect", e)
            }

            connectedBase.disconnectSuspend()

        } catch (e: Exception) {
            connectedBase.logError(TAG, "Error disconnecting from base ${connectedBase.address}", e)
        }
    }

    /**
     * Thrown when a foreground lookup connects to a module that then starts a firmware update.
     * loggingExceptionHandler does not log it.
     */
    data class CannotManipulateModuleWhileFirmwareUpdating(val serialNumber: String) :
        Exception("Cannot manipulate module $serialNumber because its firmware is updating.")

    /**
     * Modules qualify only when authorized and background location access is allowed. For bases,
     * this also launches the position report and looks up new credentials, and the result is
     * non-null only if something is needed.
     */
    private suspend fun resolveConnectionReason(
        info: DeviceInfo,
        authorizedModules: Map<String, ModuleInfo>,
        manager: FiManager
    ): ConnectionReason? = when (info.type) {
        DeviceType.MODULE ->
            if (authorizedModules.containsKey(info.serialNumber) && Utils.canAccessBackgroundLocation()) {
                ModuleConnectionReason
            } else {
                // Module is not authorized or background location access is unavailable
                null
            }

        DeviceType.BASE -> {
            // BASE info is expected to be BaseDeviceInfo; anything else makes this cast throw.
            // establishConnection catches that and disconnects.
            info as BaseDeviceInfo

            // True only when the base reports NeedsLocation without NeedsWifi. Example: status
            // {NeedsLocation} gives true, while {NeedsWifi, NeedsLocation} gives false.
            val needsPositionSync = !info.status.contains(BaseNeedsConfigurationFlag.NeedsWifi)
                    && info.status.contains(BaseNeedsConfigurationFlag.NeedsLocation)
            // Runs for every kept base regardless of the flags above. It only launches work and
            // returns at once.
            reportBasePosition(info)

            val newCredentials =
                DeviceCredentials.getUpdatedBaseCredentials(
                    base = manager as FiBaseManager,
                    info = info
                )

            // A null result here makes establishConnection drop the base.
            BaseConnectionReason.forValuesIfNecessary(needsLocationBackfill = needsPositionSync, credentialUpdate = newCredentials)
        }
    }

    /**
     * Called by the background loop. Modules are kept when their serial is authorized (data is
     * Unit); bases are kept when listed in authorizedBaseIds and resolveConnectionReason returns a
     * reason. The authorized map is read once, before the delay, so changes during the wait are
     * not seen.
     */
    internal suspend fun establishConnectionIfNecessary(manager: FiManager) {
        val authorizedModules = getAuthorizedModules()

        // The background loop holds globalConnectionMutex during this wait, so foreground lookups
        // wait through it too.
        if (manager is FiModuleManager) {
            // Wait between connections
            delay(MODULE_CONNECTION_DELAY)
        }

        val connectionResult = establishConnection(manager) { _, deviceInfo ->
            val stayConnected = when (manager) {
                is FiModuleManager -> authorizedModules.containsKey(deviceInfo.serialNumber)
                is FiBaseManager -> authorizedBaseIds.contains(deviceInfo.serialNumber)
                else -> false
            }
            FiLogger.i(TAG, "Decided to ${if (stayConnected) "stay connected" else "disconnect"} from ${manager.address}")

            when {
                !stayConnected -> null
                manager is FiBaseManager -> resolveConnectionReason(deviceInfo, authorizedModules, manager)
                else -> Unit
            }
        }

        // Null means the device was dropped by the decision.
        if (connectionResult === null) { return }

        if (connectionResult.manager is FiModuleManager) {
            onModuleConnected(connectionResult.manager, connectionResult.deviceInfo)
        }
        if (connectionResult.manager is FiBaseManager) {
            // The cast relies on the base branch of resolveConnectionReason producing a
            // BaseConnectionReason.
            onBaseConnected(connectionResult.manager, connectionResult.deviceInfo, connectionResult.data as BaseConnectionReason)
        }
    }

    /**
     * Serializes flashing, so at most one module updates at a time across all callers.
     */
    private val firmwareUpdateLock = Mutex()

    /**
     * Marks the module as updating for the whole run, so connectedOrUpdatingModules keeps counting
     * it, and limits DFU to 20 minutes. It always clears the flag and calls finishedCallback,
     * whether the run succeeds, fails or times out.
     */
    private suspend fun checkFirmwareUpdateDownload(
        module: FiModuleManager,
        finishedCallback: () -> Unit,
        downloadUrl: String
    ) {
        firmwareUpdateLock.withLock {
            try {
                module.isFirmwareUpdating.set(true)
                // 20 minutes
                withTimeout(1_200_000L) {
                    DfuService.performDfu(context, downloadUrl, module.address)
                }
            } catch (error: Exception) {
                module.logError(TAG, "Error during device firmware update!", error)

                // withTimeout raises TimeoutCancellationException, an Exception subtype. It lands
                // in this clause, so a timeout is logged both generically and specifically.
                if (error is TimeoutCancellationException) {
                    module.logError(TAG, "DFU update timed out at app level!")
                }
            } finally {
                module.isFirmwareUpdating.set(false)
                finishedCallback()
            }
        }
    }

    /**
     * Returns immediately. The report is launched on this class's scope only when the feature flag
     * is on.
     */
    internal fun reportBasePosition(info: BaseDeviceInfo) {
        if (!FeatureFlagManager.instance.baseRelocationPromptEnabled) {
            return
        }

        launch {
            showBaseRelocationPrompt(info)
        }
    }

    /**
     * Report the position of a base we are connected to.
     *
     * @param info Information about the base that is connected to us that is being reported
     */
    private suspend fun showBaseRelocationPrompt(info: BaseDeviceInfo) {
        // Sends the last known location as the base's position only if that location is under 10
        // seconds old. With no location or an older one nothing is sent, and any exception is
        // ignored. Example: a location 3 seconds old is sent; one 12 seconds old is not.
        try {
            val now = SystemClock.elapsedRealtimeNanos()
            val lastLocation = Utils.getLastLocation() ?: return
            // Both times come from the elapsed-realtime clock, so the age does not change when the
            // wall clock is adjusted.
            val lastLocationAge = (now - lastLocation.elapsedRealtimeNanos).toDuration(DurationUnit.NANOSECONDS)
            if (lastLocationAge >= 10.toDuration(DurationUnit.SECONDS)) return
            val mutation = Apollo.client.mutate(
                ReportChargingBaseAtPositionMutation(
                    serialNumber = info.serialNumber,
                    coordinate = PositionInput(
                        latitude = lastLocation.latitude,
                        longitude = lastLocation.longitude,
                    ),
                    horizontalAccuracy = lastLocation.accuracy.toDouble(),
                )
            )
            mutation.await().throwIfHasErrors()
        } catch (e: Exception) {
        }
    }

    /**
     * Runs forever once the background scan has started. Every BACKGROUND_CONNECTION_INTERVAL,
     * unless a foreground scan is running, it tries at most one candidate, holding
     * globalConnectionMutex and running on the main dispatcher.
     */
    private suspend fun connectToDevicesInBackground() {
        val scanner = FiScanner.getInstance(context)

        scanner.backgroundScanStarted.await()

        // Don't start connecting until 5 seconds have passed
        FiLogger.d(TAG, "backgroundScanStarted, waiting 5 seconds")
        delay(BACKGROUND_CONNECTION_INTERVAL)

        while(true) {
            if (!scanner.isForegroundScanning) {
                getCandidateDeviceToConnectTo()?.also { manager ->
                    try {
                        globalConnectionMutex.withLock {
                            // Runs on Dispatchers.Main. Suspension points such as the module delay
                            // free the main thread while waiting.
                            withContext(Dispatchers.Main) {
                                establishConnectionIfNecessary(manager)
                            }
                        }
                    } catch (e: Exception) {
                        // The failure is logged and the loop waits for the next interval.
                        manager.logError(TAG, "Exception connecting to device in background", e)
                    }
                }
            }

            delay(BACKGROUND_CONNECTION_INTERVAL)
        }
    }

    /**
     * commit writes synchronously and blocks the calling thread until the write completes.
     */
    private suspend fun saveAuthorizedModulesToPreferences() {
        val modules = authorizedModules.get()
        context.getSharedPreferences("FiBle", Context.MODE_PRIVATE)
            .edit()
            .putObject(AUTHORIZED_MODULES_PREFERENCE_KEY, modules)
            .commit()

        FiLogger.i(TAG, "Saved authorized modules to shared preferences")
    }

    /**
     * Falls back to an empty map when nothing is stored. A null from getObject leaves the current
     * set unchanged.
     */
    private suspend fun loadAuthorizedModulesFromPreferences() {
        FiLogger.d(TAG, "Loading authorized modules from shared preferences")

        val preferences = context.getSharedPreferences("FiBle", Context.MODE_PRIVATE)

        val authorizedModulesFromPreferences = preferences
            .getObject(
                AUTHORIZED_MODULES_PREFERENCE_KEY,
                emptyMap<String, ModuleInfo>(),
            )

        authorizedModulesFromPreferences?.also {
            authorizedModules.set(it)
        }
    }

    /**
     * Keys the map by each pet's device moduleId and skips pets without a device. If two pets
     * share a module id, toMap keeps the later pair.
     */
    suspend fun setAuthorizedPets(pets: List<PetModel>) {
        FiLogger.d(TAG, "Setting authorized modules from pet models")

        val map = pets
            .mapNotNull { pet -> pet.device?.let { pet to it.moduleId } }
            .map { (pet, moduleId) ->
                moduleId to ModuleInfo(
                    pet.name,
                    pet.primaryPhoto?.photoUrl,
                )
            }
            .toMap()

        authorizedModules.set(map)
        saveAuthorizedModulesToPreferences()
    }

    /**
     * Builds the same map from the API across all households. A query error throws from
     * throwIfHasErrors to the caller, while missing user or household data only logs and keeps the
     * current set.
     */
    private suspend fun loadAuthorizedModules() {
        FiLogger.d(TAG, "Requesting Authorized Modules")

        val response = Apollo.client.query(GetAuthorizedPetsQuery()).await().throwIfHasErrors()

        val user = response.data?.currentUser
        val households = user?.userHouseholds
        if (response.data == null || user == null || households == null) {
            FiLogger.w(TAG, "Could not get authorized module IDs for user")
            return
        }

        val pets = households.flatMap { it.household.pets }

        // The photo comes from the first photo's full-size image rather than primaryPhoto.
        val map = pets
            .mapNotNull { pet -> pet.device?.let { pet to it.moduleId } }
            .map { (pet, moduleId) ->
                moduleId to ModuleInfo(
                    pet.name,
                    pet.photos.first?.image?.fullSize,
                )
            }
            .toMap()

        authorizedModules.set(map)
        saveAuthorizedModulesToPreferences()
    }

    /**
     * apply writes asynchronously. Only the authorized modules key is removed.
     */
    private fun clearPreferences() {
        context.getSharedPreferences("FiBle", Context.MODE_PRIVATE)
            .edit()
            .remove(AUTHORIZED_MODULES_PREFERENCE_KEY)
            .apply()

        FiLogger.d(TAG, "Cleared authorized modules from shared preferences")
    }

    /**
     * Disconnects each connected manager in turn. A failure is logged and does not stop the rest.
     */
    suspend fun disconnectAll() {
        FiLogger.i(TAG, "Disconnecting from all connected devices")

        allManagers.forEach { manager ->
            if (manager.isConnected()) {
                try {
                    manager.disconnectSuspend()
                } catch (e: Exception) {
                    FiLogger.e(TAG, "Error disconnecting from device ${manager.address}", e)
                }
            }
        }
    }

    /**
     * Clears the stored set right away, then empties the in-memory set and disconnects in a
     * coroutine, so this returns before any device is disconnected.
     */
    fun onLogout() {
        clearPreferences()

        launch {
            authorizedModules.set(emptyMap())
            disconnectAll()
        }
    }

    /**
     * Returns a matching device that is already connected, without taking the lock. Otherwise it
     * scans in the foreground under globalConnectionMutex; a match that is known but not connected
     * is found again by scanning.
     */
    private suspend fun getOrScanForDevice(predicate: ConnectionPredicate): FiManager {
        val existingDevice = allManagers
            .find { it.getInfo()?.let { info -> predicate.matches(info) } ?: false }

        if (existingDevice !== null) {
            if (existingDevice.isConnected()) {
                FiLogger.i(TAG, "Found existing connected device: $existingDevice")
                return existingDevice
            }
        }

        globalConnectionMutex.withLock {
            val (manager, info, intent) = findDeviceInForeground(predicate)

            // A module that starts a firmware update on connect cannot be handed to the caller, so
            // this throws instead.
            if (intent?.firmwareUpdating == true) {
                throw CannotManipulateModuleWhileFirmwareUpdating(info.serialNumber)
            }

            return manager
        }
    }

    /**
     * Runs action with 25 seconds to finish. The time spent finding the device, including any wait
     * for the lock, is not counted against that limit.
     */
    suspend fun <T> withDevice(
        serialNumber: String,
        deviceType: DeviceType,
        action: suspend CoroutineScope.(FiManager) -> T
    ) : T {
        FiLogger.i(TAG, "Attempting to get peripheral: $serialNumber")
        val predicate = ConnectionPredicates(context).deviceWithId(serialNumber, deviceType)
        val manager = getOrScanForDevice(predicate)

        return withTimeout(25_000L) {
            action(manager)
        }
    }

    /**
     * Scans in the foreground for up to 25 seconds and returns the first device that matches and
     * stays connected. It throws if the scan ends with no match, and throws
     * TimeoutCancellationException when time runs out.
     */
    private suspend  fun findDeviceInForeground(predicate: ConnectionPredicate): ConnectionResult<ModuleConnectionOutcome> {
        return withTimeout(25_000L) {
            val scanner = FiScanner.getInstance(context)

            scanner.withForegroundScan(this) { _, channel ->
                searchForegroundDevices(predicate, channel)
            } ?: throw Exception("No device found")
        }
    }

    /**
     * Foreground device search loop over the scan result channel.
     */
    private suspend fun searchForegroundDevices(
        predicate: ConnectionPredicate,
        channel: Channel<FiScanResult>
    ): ConnectionResult<ModuleConnectionOutcome>? {
        // Tries results one by one. Wrong-type results are skipped, a failed connection is logged
        // and the next result is tried, and the first kept connection ends the loop.
        for (result in channel) {
            // Skip devices that don't meet the device type requirements
            if (predicate.deviceTypePreference != null && result.deviceType != predicate.deviceTypePreference) {
                FiLogger.i(TAG, "Ignoring device ${result.device.address} since it is not of type ${predicate.deviceTypePreference}")
                continue
            }

            val connectResult = try {
                val moduleManager = registerScanResult(result)
                // The decision keeps the link only when the predicate matches the interrogated
                // info; otherwise establishConnection disconnects and returns null.
                establishConnection(moduleManager, connectionResultHandler(predicate))
            } catch (e: Exception) {
                FiLogger.e(
                    TAG,
                    "Error establishing connection with device in foreground",
                    e,
                    StructuredLogs.BleError(result.toPeripheralInfo())
                )
                null
            }

            if (connectResult != null) {
                // Only module connections produce a module outcome
                val manager = connectResult.manager
                return if (manager is FiModuleManager) {
                    // Runs the same post-connect work as the background path, including the
                    // firmware check whose outcome getOrScanForDevice inspects.
                    val moduleOutcome = onModuleConnected(manager, connectResult.deviceInfo)
                    ConnectionResult(connectResult.manager, connectResult.deviceInfo, moduleOutcome)
                } else {
                    // Bases found here skip onBaseConnected and stay connected for the caller.
                    ConnectionResult(connectResult.manager, connectResult.deviceInfo, ModuleConnectionOutcome(firmwareUpdating = false))
                }
            }
        }

        // Only returned when the channel has been closed indicating the scan is over.
        return null
    }

    /**
     * Adapts the predicate to establishConnection's decision type: Unit keeps the link and null
     * drops it.
     */
    private fun connectionResultHandler(predicate: ConnectionPredicate): suspend (CoroutineScope, DeviceInfo) -> Unit? =
        { _, info -> findConnectionResult(info, predicate) }

    private suspend fun findConnectionResult(info: DeviceInfo, predicate: ConnectionPredicate) =
        if (predicate.matches(info)) Unit else null

    /**
     * Returns immediately. A snapshot of connected devices, optionally filtered by type, is
     * disconnected one at a time in a launched coroutine; failures are logged and skipped.
     */
    fun disconnectFromAllDevices(type: DeviceType? = null) {
        val typeName = if (type != null) " of type $type" else ""
        FiLogger.i(TAG, "Disconnecting from all devices$typeName")

        launch {
            var allDevices = allConnectedDevices
            if (type != null) {
                allDevices = allDevices.filter { it.deviceType == type }
            }

            allDevices.forEach {
                FiLogger.i(TAG, "Disconnecting from ${it.deviceType} ${it.getString()}")

                try {
                    it.disconnectSuspend()
                } catch (e: Exception) {
                    it.logError(TAG, "Error disconnecting from ${it.deviceType}", e)
                }
            }
        }
    }

    /**
     * Same as findDeviceInForeground, but serialized with background connections and other lookups
     * through globalConnectionMutex.
     */
    private suspend fun findDeviceInForegroundExclusively(predicate: ConnectionPredicate): ConnectionResult<ModuleConnectionOutcome> {
        globalConnectionMutex.withLock {
            return findDeviceInForeground(predicate)
        }
    }

    /**
     * Scans for an unassigned base, assigns it to the household through the API, and maps the
     * response. The base stays connected, as the foreground search leaves it. response.data!!
     * throws if the mutation returns no data even though throwIfHasErrors passed.
     */
    suspend fun scanAndActivateBase(householdId: String): ChargingBaseModel {
        FiLogger.i(TAG, "scanAndActivateBase: Waiting for Base connection")

        val predicate = ConnectionPredicates(context).unassignedBase()
        val (manager, info) = findDeviceInForegroundExclusively(predicate)

        val baseSerialNumber = info.serialNumber
        val response = Apollo.client
            .mutate(AssignChargingBaseMutation(baseSerialNumber, householdId))
            .await()
            .throwIfHasErrors()

        FiLogger.i(TAG, "Assigned charging base $baseSerialNumber")
        return ChargingBaseModel.fromBaseDetails(response.data!!.assignChargingBase.fragments.baseDetails)
    }

    /**
     * Scans for an unassigned charging module, assigns it to the pet, then reloads the authorized
     * set from the API so the background loop treats the module as authorized.
     */
    suspend fun scanAndActivateModule(petId: String): DeviceModel {
        val predicate = ConnectionPredicates(context).unassignedChargingModule()
        val (manager, info) = findDeviceInForegroundExclusively(predicate)

        // A base matching the predicate is rejected here, after its connection has already been
        // kept.
        if (manager !is FiModuleManager) {
            throw Exception("Expected device of type MODULE")
        }

        val moduleSerialNumber = info.serialNumber

        val response = Apollo.client
            .mutate(AssignModuleMutation(moduleSerialNumber, petId))
            .await()
            .throwIfHasErrors()

        FiLogger.i(TAG, "Assigned module $moduleSerialNumber")

        // An exception from this reload propagates to the caller after the assignment has already
        // been made.
        loadAuthorizedModules()
        return DeviceModel.fromDeviceDetails(response.data!!.assignDevice.device!!.fragments.deviceDetails)
    }

    companion object {
        val TAG: String = BleDeviceManager::class.java.simpleName
        const val DFU_TIMEOUT = 20 * 60 * 1000L // 20 minutes
        const val FIRMWARE_UPDATE_BACKOFF = 15 * 60 * 1000L // 15 minutes
        const val INTERVAL_FOR_MODULE_SET_TIME = 15 * 60 * 1000L // 15 minutes

        // Delay before connecting to a module
        const val MODULE_CONNECTION_DELAY = 5 * 1000L // 5 Seconds

        const val BACKGROUND_CONNECTION_INTERVAL = 5 * 1000L // 5 Seconds

        const val AUTHORIZED_MODULES_PREFERENCE_KEY = "authorizedModules"

        /**
         * Used for the class scope and the proxy coroutines. Cancellations and firmware-update
         * refusals are not logged; anything else is logged with the coroutine's name.
         */
        fun loggingExceptionHandler(name: String): CoroutineExceptionHandler =
            CoroutineExceptionHandler { _, throwable ->
                if (throwable is CancellationException || throwable is CannotManipulateModuleWhileFirmwareUpdating) {
                    return@CoroutineExceptionHandler
                }

                FiLogger.e(TAG, "Uncaught exception in $name coroutine", throwable)
            }
    }
}
