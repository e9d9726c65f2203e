package com.elbedor.fi.ble

/**
 * Module credential setup logic.
 */
private suspend fun runModuleCredentialSetup(
    ops: ModuleGattOperations,
    manager: FiModuleManager,
    info: DeviceInfo
) {
    ops.attach()
    // A credential update failure is only logged, never rethrown.
    try {
        DeviceCredentials.updateModuleCredentials(manager, info)
    } catch (e: Exception) {
        manager.logError(BleDeviceManager.TAG, "Failed to update module credentials on connect", e)
    }

    // Reached whether or not the credential update succeeded.
    manager.notifyAttached()
}
