/*
 * Pushes requested LED color codes to modules over BLE, either directly when the module is already
 * connected or by asking every authorized base to relay the change. setModuleLed records the
 * desired code and launches the work on the manager's coroutine scope. The map holds the code
 * until the attempt clears it. Base relays run under a mutex and schedule a delayed disconnect of
 * all bases.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.extensions.minutesToMs
import com.elbedor.fi.log.FiLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LedCoordinator(
    val bleManager: BleDeviceManager,
) : CoroutineScope {
    /**
     * Pending codes keyed by module serial number; an entry lives from the request until the
     * attempt removes it.
     */
    private val desiredModuleLedColorCodes = mutableMapOf<String, Int>()
    private var baseDisconnectJob: Job? = null
    private val baseOperationMutex = Mutex()

    override val coroutineContext: CoroutineContext
        get() = bleManager.coroutineContext

    fun setModuleLed(
        moduleId: String,
        ledColorCode: Int,
    ) {
        val previousLedColorCode = desiredModuleLedColorCodes[moduleId]
        // A repeat of the pending code launches nothing, e.g. setModuleLed("A", 1) twice before
        // the first finishes starts one attempt.
        if (previousLedColorCode == ledColorCode) return

        desiredModuleLedColorCodes[moduleId] = ledColorCode
        launch {
            try {
                _setModuleLed(moduleId, ledColorCode)
            } catch (e: Exception) {
                FiLogger.e(TAG, "Failed to set LED for module $moduleId", e)
            }
        }
    }

    private suspend fun _setModuleLed(
        moduleId: String,
        ledColorCode: Int,
    ) {
        FiLogger.i(TAG, "Attempting to update LED on module $moduleId to $ledColorCode")
        // Modules whose getInfo() is null never match, so their requests go through the bases.
        val module = bleManager.connectedModules.find { it.getInfo()?.serialNumber == moduleId }

        if (module == null) {
            setModuleLedUsingBases(moduleId, ledColorCode)
        } else {
            FiLogger.i(TAG, "Found already connected module")
            setModuleLedUsingModule(module, ledColorCode)
        }
    }

    private suspend fun setModuleLedUsingModule(
        module: FiModuleManager,
        ledColorCode: Int,
    ) {
        try {
            ModuleGattOperations(module).setLed(ledColorCode)
            module.getInfo()?.serialNumber?.let { desiredModuleLedColorCodes.remove(it) }
        } catch (e: Exception) {
            FiLogger.e(TAG, "Error setting LED via module", e)
        }
    }

    private suspend fun setModuleLedUsingBases(
        moduleId: String,
        ledColorCode: Int,
    ) {
        baseOperationMutex.withLock {
            // Cancels the pending disconnect so the bases stay connected while relaying.
            baseDisconnectJob?.cancel()

            val baseIds = bleManager.authorizedBaseIds
            // Try getting the LED set on all bases this account is authorized on
            for (baseId in baseIds) {
                try {
                    // A failure on one base is logged and the loop moves on to the next base.
                    BaseGattOperations(bleManager, baseId).setModuleLed(moduleId, ledColorCode)
                } catch (e: Exception) {
                    FiLogger.e(TAG, "Error setting LED via base", e)
                }
            }

            desiredModuleLedColorCodes.remove(moduleId)

            // Each base call replaces this job, so a burst of calls keeps the bases connected
            // until one minute after the last call.
            baseDisconnectJob = launch {
                delay(1.minutesToMs())
                bleManager.disconnectFromAllDevices(type = DeviceType.BASE)
            }
        }
    }

    companion object {
        val TAG: String = "LedCoordinator"

        val LED_COLOR_CODE_RED_SOS = 1
    }
}
