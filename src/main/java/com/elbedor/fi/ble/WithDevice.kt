/*
 * Switches to the Main dispatcher, then runs the callback through runWhenAttached with this
 * manager and returns its result.
 */
package com.elbedor.fi.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <T> FiManager.withDevice(
    method: suspend CoroutineScope.(FiManager) -> T
) = withContext(Dispatchers.Main) { runWhenAttached(this@withDevice, method) }
