/*
 * Sends each log call to logcat and, when the feature flag manager accepts its priority, also
 * stores it as a FiLog row through the DAO on a background coroutine. Each level method builds a
 * FiLog from the level name, tag, message and the structured data serialized to JSON by Gson. It
 * then prints FiLogUtils.enhanceMessage output for that row and returns the logcat result. The
 * companion object implements ILogger by forwarding to whatever ILogger Koin supplies, so callers
 * can log without holding an instance.
 */
package com.elbedor.fi.log

import android.util.Log

import com.elbedor.fi.database.FiLog
import com.elbedor.fi.database.FiLogDao
import com.elbedor.fi.database.FiLogUtils
import com.elbedor.fi.extensions.stackTraceString
import com.elbedor.fi.manager.FeatureFlagManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Modifier

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import unnamed.StructuredLogs

class FiLogger(
    private val logDao: FiLogDao,
    private val featureFlagManager: FeatureFlagManager
) : ILogger, CoroutineScope {

    /**
     * Transient fields of the structured data are left out of the stored JSON.
     */
    private val gson: Gson = GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT).create()
    /**
     * Every database insert launched by insertLog runs as a child of this job on
     * Dispatchers.Default.
     */
    private var job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    companion object : ILogger, KoinComponent {
        /**
         * Resolved lazily from Koin on the first companion call, so an ILogger binding must exist
         * by then.
         */
        private val logger: ILogger by inject()

        override fun v(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
            logger.v(tag, msg, data)

        override fun d(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
            logger.d(tag, msg, data)

        override fun i(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
            logger.i(tag, msg, data)

        override fun w(
            tag: String,
            msg: String,
            data: StructuredLogs.StructuredLog?
        ) = logger.w(tag, msg, data)

        override fun e(
            tag: String,
            msg: String,
            e: Throwable?,
            data: StructuredLogs.StructuredLog?
        ) = logger.e(tag, msg, e, data)
    }

    override fun v(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
        log(Log.VERBOSE, tag, msg, data)

    override fun d(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
        log(Log.DEBUG, tag, msg, data)

    override fun i(tag: String, msg: String, data: StructuredLogs.StructuredLog?) =
        log(Log.INFO, tag, msg, data)

    override fun w(
        tag: String,
        msg: String,
        data: StructuredLogs.StructuredLog?
    ) = log(Log.WARN, tag, msg, data)

    override fun e(
        tag: String,
        msg: String,
        e: Throwable?,
        data: StructuredLogs.StructuredLog?
    ): Int {
        // With msg "sync failed" and an exception, the stored message is "sync failed", a newline,
        // then the stack trace string; with no exception it is just msg.
        val logMessage = "$msg${e?.let { "\n${it.stackTraceString}" } ?: ""}"
        val logData = data?.let { gson.toJson(it) }
        val fiLog = FiLog(level = "error", message = logMessage, data = logData, tag = tag)
        // Only the database write depends on the flag; logcat output below happens for every call.
        if (isValidPriority(Log.ERROR)) {
            insertLog(fiLog)
        }
        // The logcat text is built from msg without the stack trace, because Log.e prints the
        // throwable itself when one is passed.
        return e?.let {
            Log.e(tag, FiLogUtils.enhanceMessage(msg, fiLog), it)
        } ?: Log.e(tag, FiLogUtils.enhanceMessage(msg, fiLog))
    }

    private fun log(
        priority: Int,
        tag: String,
        msg: String,
        data: StructuredLogs.StructuredLog? = null
    ): Int {
        // A priority outside these five, such as Log.ASSERT, is stored as "debug" but still
        // printed at its own priority.
        val level = when (priority) {
            Log.VERBOSE -> "verbose"
            Log.DEBUG -> "debug"
            Log.INFO -> "info"
            Log.WARN -> "warn"
            Log.ERROR -> "error"
            else -> "debug"
        }
        val logData =
            data?.let { gson.toJson(it) }
        val fiLog = FiLog(level = level, tag = tag, message = msg, data = logData)
        if (isValidPriority(priority)) {
            insertLog(fiLog)
        }
        // Returns the Log.println result, which is the number of bytes written.
        return Log.println(priority, tag, FiLogUtils.enhanceMessage(msg, fiLog))
    }

    private fun insertLog(log: FiLog) {
        // The insert is fire-and-forget, so the log call returns before the row is written.
        launch(Dispatchers.Default) {
            logDao.insert(log)
        }
    }

    private fun isValidPriority(priority: Int): Boolean {
        return featureFlagManager.isValidLogPriority(priority)
    }
}
