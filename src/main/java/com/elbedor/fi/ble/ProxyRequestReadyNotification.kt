/*
 * Carries the request id parsed from a READY proxy notification.
 */
package com.elbedor.fi.ble

data class ProxyRequestReadyNotification(val requestId: Int) : ProxyNotification()
