/*
 * Holds the standard Bluetooth SIG UUIDs for the Device Information service and its
 * characteristics; each uses a 16-bit assigned number inside the base UUID
 * 0000xxxx-0000-1000-8000-00805f9b34fb and is parsed lazily on first access.
 */
package com.elbedor.fi.ble

import java.util.UUID

/**
 * Stores any standard UUIDs (not proprietary/custom) for the Fi BLE endpoints
 */
object CommonGattAttributes {
    val deviceInfoService by lazy { UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb") }

    val DeviceInfoModelNumber by lazy { UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb") }

    val deviceInfoSerialNumber by lazy { UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb") }

    val deviceInfoFirmwareRevision by lazy { UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb") }

    val DeviceInfoHardwareRevision by lazy { UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb") }

    val DeviceInfoSoftwareRevision by lazy { UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb") }

    val DeviceInfoManufacturerId by lazy { UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb") }

    /**
     * Standard descriptor that enables notifications or indications for a characteristic when
     * written.
     */
    val ClientCharacteristicConfigurationDescriptor by lazy { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }
}
