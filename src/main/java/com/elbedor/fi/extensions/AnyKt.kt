/*
 * Debugging helpers for any object. prettyPrint reformats the object's toString text by breaking
 * lines at brackets and commas. It tracks a nesting level that opening brackets raise and closing
 * brackets lower, and gets its indentation from prettyPrintPadding. dumpToFile writes the same
 * text to the application's private storage.
 */
package com.elbedor.fi.extensions

import android.content.Context
import com.elbedor.fi.application.FiApplication
import java.io.OutputStreamWriter
import java.util.Date

/**
 * Below maxIndentLevel, other characters are replaced by overflowSymbol, which drops them by
 * default. Brackets and commas at that depth are kept, but without line breaks. Example: "A(b, c)"
 * with the defaults gives the lines "A(", "  b,", "  c" and "  )". The closing bracket is padded
 * before the level drops.
 */
fun Any.prettyPrint(initialIndentLevel: Int = 0, indentWidth: Int = 2, maxIndentLevel: Int = Int.MAX_VALUE, overflowSymbol: String = ""): String {
    var indentLevel = initialIndentLevel
    val s = this.toString()
    val sb = StringBuilder(s.length)

    var i = 0
    while (i < s.length) {
        var char = s[i]
        when {
            char == '(' || char == '[' || char == '{' -> {
                indentLevel++
                if (indentLevel <= maxIndentLevel) {
                    sb.append(char)
                    sb.append('\n')
                    sb.append(prettyPrintPadding(indentLevel, indentWidth))
                }
                else {
                    sb.append(char)
                }
            }
            char == ')' || char == ']' || char == '}' -> {
                if (indentLevel <= maxIndentLevel) {
                    sb.append('\n')
                    sb.append(prettyPrintPadding(indentLevel, indentWidth))
                    sb.append(char)
                }
                else {
                    sb.append(char)
                }
                indentLevel--
            }
            char == ',' -> {
                if (indentLevel <= maxIndentLevel) {
                    sb.append(char)
                    sb.append('\n')
                    sb.append(prettyPrintPadding(indentLevel, indentWidth))
                    // Peeks at the next character so that one space after the comma is skipped,
                    // since the new line already carries the padding.
                    char = if (i + 1 in s.indices) s[i + 1] else char
                    if (char ==' ') {
                        i++
                    }
                }
                else {
                    sb.append(char)
                }
            }
            else -> {
                if (indentLevel <= maxIndentLevel) {
                    sb.append(char)
                }
                else {
                    sb.append(overflowSymbol)
                }
            }
        }

        i++
    }

    return sb.toString()
}

private fun prettyPrintPadding(indentLevel: Int, indentWidth: Int): String {
    val padding = indentLevel * indentWidth
    return "".padStart(padding)
}

/**
 * The default name joins the current epoch milliseconds with the receiver's class. Any failure is
 * only printed as a stack trace.
 */
fun Any.dumpToFile(fileName: String = "${Date().time}_${this::class}.txt") {
    try {
        val fileOutputStream = FiApplication.instance.openFileOutput(fileName, Context.MODE_PRIVATE)
        val writer = OutputStreamWriter(fileOutputStream)
        writer.use { writer.write(toString()) }
    }
    catch (e: Exception) {
        e.printStackTrace()
    }
}
