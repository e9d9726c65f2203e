/*
 * Number formatting and unit conversion helpers for Double; each format call builds a new
 * DecimalFormat from the given pattern.
 */
package com.elbedor.fi.extensions

import java.text.DecimalFormat

fun Double.format(pattern: String) = DecimalFormat(pattern).format(this)
/**
 * The JvmName keeps this function apart from the extension above, which would otherwise compile to
 * the same static JVM signature.
 */
@JvmName("formatDouble") fun format(value: Double, pattern: String) = value.format(pattern)

fun Double.formatToDecimal(decimalPlaces: Int = 2): String {
    // Two places gives "0.##", one required integer digit and up to two optional decimals, so 2.0
    // shows as "2".
    val pattern = "0." + "#".repeat(decimalPlaces)

    return String.format(this.format(pattern), this)
}

fun Double.metersToMiles() = this / 1609.344

fun Double.metersToFeet() = this * 3.281

fun Double.squareMetersToSquareFeet() = this * 10.7639

fun Double.kgToLbs() = this * 2.205
