package com.elbedor.fi.ble

/**
 * A WifiNotification sent when the WiFi peripheral fails to complete a scan
 * of available access points.
 */
object WifiScanFailedNotification : WifiNotification()
