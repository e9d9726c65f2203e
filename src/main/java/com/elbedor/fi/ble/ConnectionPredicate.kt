/*
 * Declares a suspendable device-matching test and an optional (nullable) preferred device type.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType

interface ConnectionPredicate {
    suspend fun matches(info: DeviceInfo): Boolean
    val deviceTypePreference: DeviceType?
}
