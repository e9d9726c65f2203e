/*
 * Writes a position to the base named by alias, through BaseGattOperations built on the fragment's
 * BLE device manager.
 */
package com.elbedor.fi.fragment

import com.elbedor.fi.ble.BaseGattOperations
import com.elbedor.fi.graphql.type.PositionInput

suspend fun setBaseLocation(fragment: LocationEntryFragment, alias: String, position: PositionInput) {
    val baseGattOperations = BaseGattOperations(fragment.bleDeviceManager, alias)
    // Both coordinates are sent as text made with toString.
    val latitude = position.latitude.toString()
    val longitude = position.longitude.toString()
    baseGattOperations.setLocation(latitude, longitude)
}
