/*
 * Wraps Google Play services activity recognition so that motion updates are requested, removed
 * and decoded through one PendingIntent. The enabled check combines the motion reporting feature
 * flag with activity recognition access. When that check is false, both requestUpdates and
 * removeUpdates return without doing anything. Updates arrive as Intents at the supplied
 * PendingIntent, and getDataFromIntent turns each one into a MotionModel.
 */
package com.elbedor.fi.ble

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.FeatureFlagManager
import com.elbedor.fi.model.MotionModel
import com.elbedor.fi.utils.Utils
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult

class ActivityRecognitionHelper(val context: Context, private val pendingIntent: PendingIntent) {
    companion object {
        private const val UPDATE_INTERVAL_MILLIS = 60000L
        val TAG: String = ActivityRecognitionHelper::class.java.simpleName
    }

    /**
     * This is evaluated only at construction, so a later change to the flag or to permission
     * access takes effect only in a new helper.
     */
    private val isEnabled = FeatureFlagManager.instance.motionActivityReportingEnabled
            && Utils.canAccessActivityRecognition

    fun requestUpdates() {
        if (isEnabled.not()) return;
        // The outcome is only logged, and a failed request is not reported to the caller.
        ActivityRecognition.getClient(context)
            .requestActivityUpdates(UPDATE_INTERVAL_MILLIS, pendingIntent).apply {
                addOnCompleteListener {
                    if (it.isSuccessful) {
                        FiLogger.i(TAG, "Requested activity updates")
                    } else {
                        FiLogger.e(TAG, "Failed to request activity updates", it.exception)
                    }
                }
            }
    }

    fun removeUpdates() {
        if (isEnabled.not()) return;
        ActivityRecognition.getClient(context)
            .removeActivityUpdates(pendingIntent).apply {
                addOnCompleteListener {
                    if (it.isSuccessful) {
                        FiLogger.i(TAG, "Removed activity updates")
                    } else {
                        FiLogger.e(TAG, "Failed to remove activity updates", it.exception)
                    }
                }
            }
    }

    fun getDataFromIntent(intent: Intent): MotionModel? {
        // This returns null when the Intent carries no activity recognition result.
        val result = ActivityRecognitionResult.extractResult(intent) ?: return null
        return MotionModel.from(result)
    }
}
