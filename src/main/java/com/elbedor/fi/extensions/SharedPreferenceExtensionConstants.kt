/*
 * Defines the single-byte charset that lets serialized bytes pass through preference strings
 * unchanged.
 */
package com.elbedor.fi.extensions

import java.nio.charset.Charset

object SharedPreferenceExtensionConstants {
    val fixedWidthCharset: Charset = Charsets.ISO_8859_1
}
