package com.elbedor.fi.ble

import kotlinx.coroutines.delay

suspend fun setTimePeriodically(operations: ModuleGattOperations) {
    // Set the time on the device right away
    operations.setTime()
    // Then every 15 minutes
    while (true) {
        // 15 * 60 * 1000 = 900,000 ms; only cancellation or a throwing setTime ends this loop.
        delay(15 * 60 * 1000L)
        operations.setTime()
    }
}
