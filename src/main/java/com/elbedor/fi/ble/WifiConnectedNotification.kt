package com.elbedor.fi.ble

/**
 * A WifiNotification sent when the WiFi peripheral connects to its configured
 * WiFi access point.
 */
object WifiConnectedNotification : WifiNotification()
