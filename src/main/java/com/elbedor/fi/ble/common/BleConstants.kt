/*
 * Provides the shared preferences file name as a compile-time constant.
 */
package com.elbedor.fi.ble.common

object BleConstants {
    const val SHARED_PREFERENCES_NAME = "FiBle"
}
