/*
 * Immutable step count taken at a date, with an offline flag.
 */
package com.elbedor.fi.model

import java.util.Date

data class LiveSteps(
        val steps: Int,
        val date: Date,
        val isOffline: Boolean
)
