/*
 * Groups three Bluetooth GATT characteristics: notification, control point and setWifi.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothGattCharacteristic

data class WifiConfigurationCharacteristics(
    val notification: BluetoothGattCharacteristic,
    val controlPoint: BluetoothGattCharacteristic,
    val setWifi: BluetoothGattCharacteristic
)
