/*
 * Suspending extension that passes a candidate manager to establishConnectionIfNecessary.
 */
package com.elbedor.fi.ble

private suspend fun BleDeviceManager.establishCandidateConnection(candidateManager: FiManager) {
    establishConnectionIfNecessary(candidateManager)
}
