package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Invoked once the firmware update check finishes, to start proxying requests for the connected
 * module.
 */
private class FirmwareUpdateCheckCallback(
    private val manager: BleDeviceManager,
    private val moduleJob: Job,
    private val connectedModule: FiModuleManager,
) : () -> Unit {
    override fun invoke() {
        FiLogger.i(BleDeviceManager.TAG, "Finished checking for firmware update")
        // Proxy module requests within the module's job so they end with it
        manager.launch {
            supervisorScope {
                // The handler logs proxying failures rather than letting them propagate.
                launch(moduleJob + BleDeviceManager.loggingExceptionHandler("proxying")) {
                    manager.proxyModuleRequests(connectedModule)
                }
            }
        }
    }
}
