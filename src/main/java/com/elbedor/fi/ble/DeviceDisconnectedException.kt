/*
 * A single shared exception instance signals a device disconnection.
 */
package com.elbedor.fi.ble

object DeviceDisconnectedException: Exception("Device disconnected")
