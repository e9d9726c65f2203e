/*
 * Reads the element as a Boolean, giving null whenever Gson's conversion throws.
 */
package com.elbedor.fi.extensions

import com.google.gson.JsonElement

fun JsonElement.getAsBooleanOrNull() =
    try {
        this.asBoolean
    } catch (e: Exception) {
        null
    }
