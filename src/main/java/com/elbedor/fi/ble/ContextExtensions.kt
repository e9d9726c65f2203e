/*
 * Adds Context properties that look up the system BluetoothManager and, through it, the Bluetooth
 * adapter on every access.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

@Suppress("unused")
val Context.bluetoothManager: BluetoothManager
    get() = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

@Suppress("unused")
val Context.bluetoothAdapter: BluetoothAdapter
    get() = bluetoothManager.adapter
