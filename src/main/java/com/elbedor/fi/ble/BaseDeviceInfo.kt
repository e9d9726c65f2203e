/*
 * Describes a base device: the common DeviceInfo fields with the type fixed to BASE, plus its
 * needs-configuration flags.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType

data class BaseDeviceInfo(
    override val serialNumber: String,
    override val firmwareRevision: String,
    val status: Set<BaseNeedsConfigurationFlag>,
    override val credentialHash: CredentialPackHashResult,
) : DeviceInfo(
    DeviceType.BASE,
    serialNumber,
    firmwareRevision,
    credentialHash,
)
