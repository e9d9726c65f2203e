/*
 * Pairs a connection's FiManager and DeviceInfo with a payload of type T.
 */
package com.elbedor.fi.ble

data class ConnectionResult<T>(val manager: FiManager, val deviceInfo: DeviceInfo, val data: T)
