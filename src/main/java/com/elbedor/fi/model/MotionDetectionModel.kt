/*
 * Folds Play Services activity-recognition results into one record that Gson can serialize, with a
 * confidence for each activity type. Every field defaults to confidence 0. The factory replaces
 * the record with a copy for each entry, so types that are not reported stay at 0.
 */
package com.elbedor.fi.model

import com.google.android.gms.location.DetectedActivity
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys set the snake_case JSON field names that Gson writes for each activity.
 */
data class MotionDetectionModel(
    @SerializedName("in_vehicle") val inVehicle: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("on_bicycle") val onBicycle: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("on_foot") val onFoot: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("running") val running: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("still") val still: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("tilting") val tilting: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("walking") val walking: MotionProbabilityModel = MotionProbabilityModel(confidence = 0),
    @SerializedName("unknown") val unknown: MotionProbabilityModel = MotionProbabilityModel(confidence = 0)
) {
    companion object {
        fun from(probableActivities: List<DetectedActivity>): MotionDetectionModel {
            // Starts from all-zero defaults, and the immutable data class is swapped for a new
            // copy at each step.
            var outItem = MotionDetectionModel()
            probableActivities.forEach { activity ->
                val probability = MotionProbabilityModel(activity.confidence)
                // If the same type appears more than once, the later entry wins because each copy
                // overwrites the earlier value, and an unlisted type code leaves the record
                // unchanged.
                outItem = when (activity.type) {
                    DetectedActivity.IN_VEHICLE -> outItem.copy(inVehicle = probability)
                    DetectedActivity.ON_BICYCLE -> outItem.copy(onBicycle = probability)
                    DetectedActivity.ON_FOOT -> outItem.copy(onFoot = probability)
                    DetectedActivity.RUNNING -> outItem.copy(running = probability)
                    DetectedActivity.STILL -> outItem.copy(still = probability)
                    DetectedActivity.TILTING -> outItem.copy(tilting = probability)
                    DetectedActivity.WALKING -> outItem.copy(walking = probability)
                    DetectedActivity.UNKNOWN -> outItem.copy(unknown = probability)
                    else -> outItem
                }
            }
            return outItem
        }
    }


}
