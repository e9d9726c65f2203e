/*
 * Serializable shape for grouped rest data: average nap and sleep minutes, plus a display date.
 */
package com.elbedor.fi.model

import java.io.Serializable

interface RestSummaryGroup : Serializable {
    val averageNapMinutes: Double
    val averageSleepMinutes: Double
    val formattedDate: String
}
