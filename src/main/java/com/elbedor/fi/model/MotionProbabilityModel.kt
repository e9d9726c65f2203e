/*
 * Holds one activity's confidence, which Gson writes as a nested confidence object.
 */
package com.elbedor.fi.model

data class MotionProbabilityModel(
    val confidence: Int
)
