/*
 * Declares a single shared WifiNotification subtype that adds no members or state.
 */
package com.elbedor.fi.ble

object EndWifiAPsNotification : WifiNotification()
