package com.elbedor.fi.ble

import com.elbedor.fi.ble.dfu.DfuService
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout

private suspend fun BleDeviceManager.runFirmwareUpdate(
    module: FiModuleManager,
    finishedCallback: () -> Unit,
    downloadUrl: String
) {
    // The lock lets only one firmware update run at a time.
    firmwareUpdateLock.withLock {
        try {
            module.isFirmwareUpdating().set(true)
            // 20 minutes
            withTimeout(1_200_000L) {
                DfuService.performDfu(context, downloadUrl, module.address)
            }
        } catch (error: Exception) {
            module.logError(BleDeviceManager.TAG, "Error during device firmware update!", error)

            // A timeout is also an Exception, so it is caught above and then logged again here.
            if (error is TimeoutCancellationException) {
                module.logError(BleDeviceManager.TAG, "DFU update timed out at app level!")
            }
        } finally {
            // Always clears the flag and calls finishedCallback, even after a failure or timeout.
            module.isFirmwareUpdating().set(false)
            finishedCallback()
        }
    }
}
