/*
 * Pairs a wall-clock timestamp with the motion breakdown from one recognition result and
 * serializes itself through the shared Utils.gson.
 */
package com.elbedor.fi.model

import android.os.SystemClock
import com.elbedor.fi.utils.Utils
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.gson.JsonElement
import java.util.Date

data class MotionModel(
    val date: Date,
    val motion: MotionDetectionModel
) {
    companion object {
        /**
         * For example, wall clock 1,000,000 ms, uptime 500,000 ms and an event at uptime 450,000
         * ms give 950,000 ms.
         */
        fun from(result: ActivityRecognitionResult): MotionModel {
            // Convert the result's elapsed-realtime timestamp to wall-clock time
            val date = Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + result.elapsedRealtimeMillis)
            val motion = MotionDetectionModel.from(result.probableActivities)
            return MotionModel(date, motion)
        }
    }

    fun toJson(): JsonElement {
        return Utils.gson.toJsonTree(this)
    }
}
