package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.FiScanResult
import com.elbedor.fi.log.FiLogger
import kotlinx.coroutines.channels.Channel
import unnamed.StructuredLogs

/**
 * Foreground device search loop over the scan result channel.
 */
private suspend fun BleDeviceManager.searchForegroundDevices(
    predicate: ConnectionPredicate,
    channel: Channel<FiScanResult>
): ConnectionResult<ModuleConnectionOutcome>? {
    // Suspends for each result and ends only when the channel is closed. The first device that
    // connects returns; any failure moves on to the next result.
    for (result in channel) {
        // Skip devices that don't meet the device type requirements
        if (predicate.deviceTypePreference != null && result.deviceType != predicate.deviceTypePreference) {
            FiLogger.i(BleDeviceManager.TAG, "Ignoring device ${result.device.address} since it is not of type ${predicate.deviceTypePreference}")
            continue
        }

        // Registration and connection errors are logged and turned into null, so one bad device
        // never ends the search.
        val connectResult = try {
            val moduleManager = registerScanResult(result)
            establishConnection(moduleManager, connectionResultHandler(predicate))
        } catch (e: Exception) {
            FiLogger.e(
                BleDeviceManager.TAG,
                "Error establishing connection with device in foreground",
                e,
                StructuredLogs.BleError(result.toPeripheralInfo())
            )
            // A null result skips the return below and waits for the next scan result.
            null
        }

        if (connectResult != null) {
            // Only module connections produce a module outcome
            val manager = connectResult.manager
            return if (manager is FiModuleManager) {
                val moduleOutcome = onModuleConnected(manager, connectResult.deviceInfo)
                ConnectionResult(connectResult.manager, connectResult.deviceInfo, moduleOutcome)
            } else {
                ConnectionResult(connectResult.manager, connectResult.deviceInfo, null)
            }
        }
    }

    // Only returned when the channel has been closed indicating the scan is over.
    return null
}
