/*
 * Wraps an MTU value; effectiveMtu subtracts 3, so 23 yields 20.
 */
package com.elbedor.fi.ble

data class Mtu(val value: Int) {

    val effectiveMtu: Int
        get() = value - 3
}
