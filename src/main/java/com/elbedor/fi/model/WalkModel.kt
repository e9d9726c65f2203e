/*
 * Holds one walk as a Serializable data class: its date, route positions, steps, miles, minutes
 * and an optional location.
 */
package com.elbedor.fi.model

import java.io.Serializable
import java.util.Date

/**
 * location may be null, and serializing needs both the positions list and each PositionModel to be
 * Serializable.
 */
data class WalkModel(
    val date: Date,
    val positions: List<PositionModel>,
    val steps: Int,
    val distanceMiles: Double,
    val durationMinutes: Int,
    val location: String?
) : Serializable
