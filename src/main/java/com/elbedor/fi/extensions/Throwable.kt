/*
 * Renders the printed stack trace of a throwable, causes included, as a String.
 */
package com.elbedor.fi.extensions

import java.io.PrintWriter
import java.io.StringWriter

val Throwable.stackTraceString: String
    get() = StringWriter().let {
        val printWriter = PrintWriter(it)
        printStackTrace(printWriter)
        // Flushing pushes any buffered output into the StringWriter before it is read.
        printWriter.flush()

        it.toString()
    }
