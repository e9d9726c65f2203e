package com.elbedor.fi.ble

/**
 * Unit on a match, null otherwise, so callers can test for null.
 */
private suspend fun findConnectionResult(info: DeviceInfo, predicate: ConnectionPredicate) =
    if (predicate.matches(info)) Unit else null
