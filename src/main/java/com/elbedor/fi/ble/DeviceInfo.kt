/*
 * Abstract holder of a device's type, serial number, firmware revision and credential hash,
 * convertible to a log record.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType
import unnamed.StructuredLogs

abstract class DeviceInfo(
    val type: DeviceType,
    open val serialNumber: String,
    open val firmwareRevision: String,
    open val credentialHash: CredentialPackHashResult
) {

    /**
     * The address comes from the caller because this class stores none.
     */
    fun toPeripheralInfo(bluetoothAddress: String): StructuredLogs.PeripheralInfo {
        return StructuredLogs.PeripheralInfo(type.toPeripheralType(), bluetoothAddress, serialNumber)
    }
}
