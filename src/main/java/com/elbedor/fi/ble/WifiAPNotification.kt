package com.elbedor.fi.ble

/**
 * A WifiNotification sent when the WiFi peripheral returns information about a
 * wireless access point.
 */
data class WifiAPNotification(
    val apInformation: GattUtils.WifiAPInformation
) : WifiNotification()
