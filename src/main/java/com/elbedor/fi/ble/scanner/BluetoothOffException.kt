package com.elbedor.fi.ble.scanner

/**
 * Thrown when a scan cannot run because the adapter is turned off
 */
object BluetoothOffException : Exception("Bluetooth adapter is disabled so cannot scan")
