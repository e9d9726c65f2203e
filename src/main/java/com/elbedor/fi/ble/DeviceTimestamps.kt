/*
 * Keeps per-device timing marks in AtomicLong holders, each starting at 0, next to a boot-relative
 * millisecond clock.
 */
package com.elbedor.fi.ble

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

/**
 * copy() reuses the same AtomicLong objects, so updates made through one copy show in the other.
 */
data class DeviceTimestamps(
    val lastAdvertisingPacketSeenAt: AtomicLong = AtomicLong(0),
    val infoInterrogatedAt: AtomicLong = AtomicLong(0),
    val connectionAttemptedAt: AtomicLong = AtomicLong(0),
    val avoidConnectionUntil: AtomicLong = AtomicLong(0)
) {
    companion object {
        // Milliseconds since boot, unaffected by wall-clock changes.
        val time: Long
            get() = SystemClock.elapsedRealtime()
    }
}
