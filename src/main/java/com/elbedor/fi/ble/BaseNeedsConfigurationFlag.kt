/*
 * Configuration needs that a base reports, decoded from an integer bit mask.
 */
package com.elbedor.fi.ble

enum class BaseNeedsConfigurationFlag(val bit: Int) {
    NeedsLocation(1),
    NeedsWifi(1 shl 1)
    ;

    companion object {
        /**
         * A flag is kept only when its bit is set, so mask 3 yields both flags and mask 2 yields
         * only NeedsWifi.
         */
        fun enabledValues(mask: Int): Set<BaseNeedsConfigurationFlag> =
            BaseNeedsConfigurationFlag.values().filter { (it.bit and mask) == it.bit }.toSet()
    }
}
