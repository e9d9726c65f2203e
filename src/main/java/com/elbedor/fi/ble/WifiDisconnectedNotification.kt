package com.elbedor.fi.ble

/**
 * A WifiNotification sent when the WiFi peripheral disconnects from its configured
 * WiFi access point.
 */
data class WifiDisconnectedNotification(
    val reasonCode: Int?
) : WifiNotification()
