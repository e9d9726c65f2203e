package com.elbedor.fi.ble.scanner

/**
 * Thrown when a scan cannot run because we don't have permission to use bluetooth
 */
object BluetoothAccessException : Exception("No bluetooth access so cannot scan")
