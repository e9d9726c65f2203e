/*
 * Holds one scanned device with its type and RSSI, and turns it into structured-log peripheral
 * info.
 */
package com.elbedor.fi.ble.scanner

import android.bluetooth.BluetoothDevice
import unnamed.StructuredLogs

data class FiScanResult(
    val device: BluetoothDevice,
    val deviceType: DeviceType,
    val rssi: Int
) {
    fun toPeripheralInfo() = StructuredLogs.PeripheralInfo(deviceType.toPeripheralType(), device.address)
}
