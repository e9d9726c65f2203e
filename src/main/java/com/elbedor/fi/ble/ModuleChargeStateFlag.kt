package com.elbedor.fi.ble

/**
 * Flags indicating module charge state
 *
 * @param bit The bit in a bitmask compared against this is in
 */
enum class ModuleChargeStateFlag(val bit: Int) {
    /**
     * Module is currently drawing power from it's attached USB cable
     *
     * A charge cable is *likely* connected when this is true. Does not indicate if module is charging
     * the battery.
     */
    HasPower(1),

    /**
     * Module is currently charging
     */
    IsCharging(2),
    /**
     * Each bit must be a distinct single bit, or toValues would report overlapping flags.
     */
    ;

    /**
     * Bits not matching any flag are ignored. Mask 3 gives both flags, 2 gives IsCharging, and 0
     * gives an empty set.
     */
    companion object {
        /**
         * Parses a bitfield into a set of [ModuleChargeStateFlag]
         */
        fun toValues(mask: Int): Set<ModuleChargeStateFlag> =
            values().filter { (it.bit and mask) == it.bit }.toSet()
    }
}
