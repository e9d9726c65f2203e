/*
 * Integer helpers for step counts, time and weight conversion, and plural suffixes.
 */
package com.elbedor.fi.extensions

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Convert the Int to a formatted number separated by commas with each group of three digits.
 */
fun Int.commaSeparated() = String.format("%,d", this)

/**
 * Below the threshold, 9999 gives "9,999"; up to a million, values are cut down to one decimal, so
 * 12345 gives "12.3k"; beyond that, two decimals, so 1234567 gives "1.23M".
 */
fun Int.stepsFormatted(commaSeparatedThreshold: Int = 10000): String {
    return when {
        this < commaSeparatedThreshold -> this.commaSeparated()
        this < 1000000 -> {
            val decimalFormat = DecimalFormat("#.#")

            decimalFormat.roundingMode = RoundingMode.DOWN

            decimalFormat.format(this / 1000.toDouble()) + "k"
        }
        else -> {
            val decimalFormat = DecimalFormat("#.##")

            decimalFormat.roundingMode = RoundingMode.DOWN

            decimalFormat.format(this / 1000000.toDouble()) + "M"
        }
    }
}

/**
 * The 1000L makes the product a Long, so large second counts do not overflow Int.
 */
fun Int.secondsToMs() = this * 1000L

fun Int.secondsToMinutes() = this / 60L

fun Int.pluralSuffix() =
    when(this) {
        1 -> ""
        else -> "s"
    }

fun Int.msToMinutes() = this / 60000L

fun Int.minutesToMs() = this * 60L * 1000L

fun Int.lbsToKg() = this / 2.205
