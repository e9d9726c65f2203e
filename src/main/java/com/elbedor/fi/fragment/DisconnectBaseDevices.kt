/*
 * Asks the fragment's BLE device manager to disconnect from devices of type BASE.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.ble.scanner.DeviceType

suspend fun disconnectBaseDevices(fragment: LocationEntryFragment) {
    fragment.bleDeviceManager.disconnectFromAllDevices(DeviceType.BASE)
}
