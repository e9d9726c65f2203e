package com.elbedor.fi.ble.scanner

import android.content.Context
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.putObject

/**
 * Stores data relating to previous scans in shared preferences. Ensures we don't try to connect to
 * the same device repeatedly.
 */
class DeviceBlacklist private constructor(val map: MutableMap<String, Long>) {

    companion object {

        private const val DEVICE_BLACKLIST_PREFERENCE_KEY = "deviceBlacklist"

        /**
         * Milliseconds. A known address is allowed again only once more than 30 s have passed
         * since its recorded time.
         */
        private const val INTERVAL = 30_000L

        /**
         * Pruning runs before the new address is added, so the stored map can hold MAX_SIZE + 1
         * entries.
         */
        private const val MAX_SIZE = 5


        /**
         * Loads the blacklist, runs [action] on it and commits the updated blacklist back.
         */
        fun <T> withBlacklist(context: Context, action: (DeviceBlacklist) -> T): T {
            val preferences = context.getSharedPreferences("FiBle", Context.MODE_PRIVATE)

            return preferences
                .getObject(DEVICE_BLACKLIST_PREFERENCE_KEY, mutableMapOf<String, Long>())!!
                .let(::DeviceBlacklist)
                .let { deviceBlacklist ->
                    action(deviceBlacklist).apply {
                        // Runs only after action returns, so an exception in action leaves the
                        // stored blacklist unchanged. commit() writes synchronously.
                        preferences.edit()
                            .putObject(DEVICE_BLACKLIST_PREFERENCE_KEY, deviceBlacklist.map)
                            .commit()
                    }
                }
        }

    }

    /** Returns true if the device has not been recently seen */
    fun shouldConnect(address: String): Boolean {
        val now = System.currentTimeMillis()

        // The timestamp is refreshed only when a connection is allowed, so repeated sightings
        // inside the interval don't extend the block.
        map[address]?.let {
            val shouldConnect = now - it > INTERVAL
            if (shouldConnect) {
                map[address] = now
            }
            return shouldConnect
        }

        // forget about the devices we've seen longest ago
        while (map.size > MAX_SIZE) {
            map.entries
                .minByOrNull { it.value }
                ?.let { map.remove(it.key) }
        }

        map[address] = now

        return true
    }
}
