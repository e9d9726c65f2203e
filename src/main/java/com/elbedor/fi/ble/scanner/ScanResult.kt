/*
 * Extensions that classify a scan result as base or module and build structured-log records from
 * it.
 */
package com.elbedor.fi.ble.scanner

import com.elbedor.fi.ble.gen.FiGattAttributes
import no.nordicsemi.android.support.v18.scanner.ScanResult
import unnamed.StructuredLogs

fun ScanResult.getDeviceType(): DeviceType {
    // A missing scan record or UUID list counts as no match, so such results are treated as
    // MODULE.
    val isBase = scanRecord
        ?.serviceUuids
        ?.any { it.uuid == FiGattAttributes.fiBaseNeedsConfigSvc }
        ?: false

    return if (isBase) DeviceType.BASE else DeviceType.MODULE
}

fun ScanResult.toPeripheralInfo() = StructuredLogs.PeripheralInfo(getDeviceType().toPeripheralType(), device.address)

fun ScanResult.toLog() = StructuredLogs.BleScanResult(toPeripheralInfo(), rssi.toDouble())
