/*
 * Runs the GPS test under a time limit, and turns a timeout or other exception into an empty
 * result plus an error message.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.ble.FiModuleManager
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Runs the GPS test with a timeout, reports failures and always clears the connection hold afterwards
 */
suspend fun startGpsTest(
    fragment: DiagnosticsFragment,
    module: FiModuleManager,
    timeoutMillis: Long,
    gpsTestStart: Date
) {
    try {
        withTimeout(timeoutMillis) {
            runGpsTest(module, timeoutMillis, fragment, gpsTestStart)
        }
    } catch (e: Exception) {
        // Outside cancellation is rethrown so the caller's coroutine stops, while the timeout's
        // own cancellation is reported as a failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        fragment.displayGPSTestResult(null)

        FiLogger.e(DiagnosticsFragment.TAG, "Error testing GPS & LTE", e)
        Utils.showMessage(
            fragment.activity,
            "There was an error testing GPS & LTE. Please try again later."
        )
    } finally {
        // Clears the connection hold that runGpsTest set, after success, failure or cancellation
        // alike.
        module.timestamps.avoidConnectionUntil.set(0)
    }
}
