/*
 * Logging contract with one method per level. Each takes a tag, a message and optional structured
 * data, and error also takes an optional throwable.
 */
package com.elbedor.fi.log

import unnamed.StructuredLogs

interface ILogger {
    fun v(tag: String, msg: String, data: StructuredLogs.StructuredLog? = null): Int
    fun d(tag: String, msg: String, data: StructuredLogs.StructuredLog? = null): Int
    fun i(tag: String, msg: String, data: StructuredLogs.StructuredLog? = null): Int
    fun w(tag: String, msg: String, data: StructuredLogs.StructuredLog? = null): Int
    fun e(tag: String, msg: String, e: Throwable? = null, data: StructuredLogs.StructuredLog? = null): Int
}
