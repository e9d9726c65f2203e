/*
 * Reports push-notification opens and deliveries in the background. track copies the intent's
 * payload map and the event type into WorkManager input data and enqueues a one-time job. doWork
 * rebuilds a typed payload from those keys and sends it either to the Customer.io push events
 * endpoint plus Segment, or to Segment alone. Payloads matching neither key set are dropped.
 */
package com.elbedor.fi.worker

import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.androidnetworking.AndroidNetworking
import com.elbedor.fi.tracking.Segment
import com.segment.analytics.Properties
import org.json.JSONObject

class PushEventTrackingWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        private const val KEY_EVENT_TYPE = "event_type"

        fun track(context: Context, intent: Intent, eventType: EventType) {
            // Only a HashMap extra is used; any other type, or no extra at all, enqueues nothing.
            val pushData = intent.getSerializableExtra("PUSH_DATA")
            (pushData as? HashMap<*, *>)?.let { map ->
                // safe cast to Map<String, Any> for `putAll()` call below
                @Suppress("UNCHECKED_CAST")
                val studyData = map as Map<String, Any>

                // The event type is stored by enum name, which the handlers later lowercase or
                // uppercase.
                val inputData = Data.Builder()
                    .putString(KEY_EVENT_TYPE, eventType.name)
                    .putAll(studyData)
                    .build()

                val tracker = OneTimeWorkRequest.Builder(PushEventTrackingWorker::class.java)
                    .setInputData(inputData)
                    .build()

                WorkManager.getInstance(context).enqueue(tracker)
            }
        }
    }

    override fun doWork(): Result {
        inputData.getString(KEY_EVENT_TYPE)?.let { eventType ->
            val pushData = PushData.from(inputData.keyValueMap)
            when (pushData) {
                is CIOPushData -> handleCIOPushEvent(pushData, eventType)
                is FiPushData -> handleFiPushEvent(pushData, eventType)

                else -> {
                    // Skip notifying for unknown push
                }
            }
        }
        // Success is returned even when the event type is missing or the payload is unknown, so
        // WorkManager never retries.
        return Result.success()
    }

    private fun handleCIOPushEvent(pushData: CIOPushData, eventName: String) {
        // Integer division turns milliseconds into seconds, e.g. 1700000123456 ms gives
        // 1700000123; event becomes "opened" or "delivered".
        val cioPushEventBody = mapOf(
            "delivery_id" to pushData.deliveryId,
            "device_id" to pushData.deliveryToken,
            "event" to eventName.lowercase(),
            "timestamp" to System.currentTimeMillis() / 1000 // seconds unit
        )
        // The post is sent without a response listener, so its result does not affect the job.
        AndroidNetworking.post("https://track.customer.io/push/events")
            .addJSONObjectBody(JSONObject(cioPushEventBody))
            .build()
            .getAsString(null)

        Segment.analytics.track(
            "Customer.io Push ${eventName.uppercase()}",
            Properties().apply {
                pushData.pushDeeplink?.let { putValue("url", it) }
            }
        )
    }

    private fun handleFiPushEvent(pushData: FiPushData, eventName: String) {
        Segment.analytics.track(
            "Push ${eventName.uppercase()}",
            Properties()
                .putValue("name", pushData.deliveryId)
                .putValue("variant", pushData.deliveryToken)
                .apply {
                    pushData.pushDeeplink?.let { putValue("url", it) }
                }
        )
    }

    enum class EventType {
        OPENED,
        DELIVERED,
    }
}
