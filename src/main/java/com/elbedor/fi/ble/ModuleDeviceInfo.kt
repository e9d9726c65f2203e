/*
 * Module form of DeviceInfo: fixes the device type to MODULE and adds the module's charge-state
 * flags to the shared serial, firmware and credential fields.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType

data class ModuleDeviceInfo(
    override val serialNumber: String,
    override val firmwareRevision: String,
    val chargeState: Set<ModuleChargeStateFlag>,
    override val credentialHash: CredentialPackHashResult,
) : DeviceInfo(DeviceType.MODULE, serialNumber, firmwareRevision, credentialHash)
