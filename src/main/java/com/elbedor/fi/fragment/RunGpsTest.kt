package com.elbedor.fi.fragment

import com.elbedor.fi.ble.DeviceTimestamps
import com.elbedor.fi.ble.FiModuleManager
import com.elbedor.fi.ble.ModuleGattOperations
import com.elbedor.fi.graphql.fragment.GpsTestResultDetails
import java.util.Date
import kotlinx.coroutines.delay

/**
 * Runs the test, disconnects from the module, and polls the server for the result of the test
 */
suspend fun runGpsTest(
    module: FiModuleManager,
    timeoutMillis: Long,
    fragment: DiagnosticsFragment,
    gpsTestStart: Date
) {
    ModuleGattOperations(module).testGPS()
    // Holds off reconnecting for the whole timeout window; startGpsTest clears this hold in its
    // finally block.
    module.timestamps.avoidConnectionUntil.set(DeviceTimestamps.time + timeoutMillis)
    module.disconnectSuspend()

    var details: GpsTestResultDetails? = null

    // Only a server result ends this loop; otherwise the caller's withTimeout cancels it.
    while (details == null) {
        delay(5 * 1000L)  // Poll every 5 seconds

        // Throws if getInfo() returns null.
        val result = fragment.checkGPSTestResult(module.getInfo()!!.serialNumber, gpsTestStart)
        details = result.data?.device?.gpsTestResult?.fragments?.gpsTestResultDetails
    }

    fragment.displayGPSTestResult(details)
}
