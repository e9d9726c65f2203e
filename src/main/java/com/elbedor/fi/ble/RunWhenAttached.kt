/*
 * Runs the callback in the caller's scope, first suspending until attached when the manager is a
 * FiModuleManager.
 */
package com.elbedor.fi.ble

import kotlinx.coroutines.CoroutineScope

internal suspend fun <T> CoroutineScope.runWhenAttached(
    device: FiManager,
    method: suspend CoroutineScope.(FiManager) -> T
): T {
    // Other FiManager kinds skip the wait and run the callback at once.
    if (device is FiModuleManager) {
        device.waitUntilAttached()
    }
    return method.invoke(this, device)
}
