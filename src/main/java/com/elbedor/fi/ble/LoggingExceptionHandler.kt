/*
 * Coroutine exception handler that logs uncaught failures as errors, labelled by name.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key comes from the caller, so it must be CoroutineExceptionHandler's key for coroutines to
 * find this handler.
 */
private class LoggingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val name: String
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        FiLogger.e(BleDeviceManager.TAG, "Uncaught exception in BleDeviceManager ($name)", exception)
    }
}
