/*
 * Holds serializable step totals, a step goal and a distance in miles for a given date.
 */
package com.elbedor.fi.model

import java.io.Serializable
import java.util.Date

data class ActivitySummaryModel (
    val date: Date,
    val totalSteps: Int,
    val stepGoal: Int,
    val totalDistanceMiles: Double
) : Serializable
