/*
 * Joins strings with commas and puts lastPrefix before the final item, so ["a","b","c"] gives "a,
 * b and c", two items give "a and b", and an empty collection gives "".
 */
package com.elbedor.fi.extensions

fun Collection<String>.commaSeparated(lastPrefix: String = " and"): String {
    val sb = StringBuilder()
    forEachIndexed { i, s ->
        if (i > 0) {
            sb.append(if (i == size - 1) lastPrefix else ",")
            sb.append(" ")
        }
        sb.append(s)
    }

    return sb.toString()
}
