package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.utils.Utils

/**
 * Returns null when no connection is needed.
 */
private suspend fun BleDeviceManager.resolveConnectionReason(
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
        // Assumes BASE devices always carry BaseDeviceInfo, or this cast throws.
        info as BaseDeviceInfo

        // Needs sync only when Wi-Fi is configured but location is missing.
        val needsPositionSync = !info.status.contains(BaseNeedsConfigurationFlag.NeedsWifi)
                && info.status.contains(BaseNeedsConfigurationFlag.NeedsLocation)
        // Runs for every base seen, whether or not a connection follows.
        reportBasePosition(info)

        val newCredentials =
            DeviceCredentials.getUpdatedBaseCredentials(
                manager = manager as FiBaseManager,
                info = info
            )

        BaseConnectionReason.forValuesIfNecessary(needsBaseConfiguration = needsPositionSync, newCredentials = newCredentials)
    }
}
