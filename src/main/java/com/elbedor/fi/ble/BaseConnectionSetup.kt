package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils

/**
 * Base connection post-setup logic.
 */
private suspend fun applyBaseConnectionSetup(
    reason: BaseConnectionReason,
    deviceInfo: DeviceInfo,
    connectedBase: FiBaseManager
) {
    if (reason.needsLocationBackfill) {
        // With no last known location, the backfill is skipped without logging.
        Utils.getLastLocation()?.let { loc ->
            FiLogger.i(
                BleDeviceManager.TAG,
                "Automatically setting location of base ${deviceInfo.serialNumber} to (${loc.latitude}, ${loc.longitude})"
            )
            // Coordinates are sent as their default decimal string form.
            connectedBase.setLocation(loc.latitude.toString(), loc.longitude.toString())
        }
    }

    // Checked independently of the location step, so one connection may do both.
    reason.credentialUpdate?.let { update ->
        FiLogger.i(BleDeviceManager.TAG, "Determined that base ${deviceInfo.serialNumber} needs a credential update to hash: ${update.hash}")
        CommonGattOperations(connectedBase).writeCredentialPackToDevice(update.hash, update.encryptedCredentials)
    }
}
