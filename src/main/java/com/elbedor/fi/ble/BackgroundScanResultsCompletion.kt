/*
 * Callback that logs, as a warning, that background scan-result handling finished, with its error
 * or null.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger

private object BackgroundScanResultsCompletion : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        FiLogger.w(BleDeviceManager.TAG, "handleBackgroundScanResults() completed ($error)")
    }
}
