/*
 * Schedules LogUploadWorker with WorkManager. Each start clears earlier unique work, enqueues one
 * upload at once, then registers a unique periodic upload every 15 minutes that needs a network
 * connection.
 */
package com.elbedor.fi.log

import android.util.Log

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

class LogUploadManager(private val workManager: WorkManager) {
    companion object {
        val TAG: String = LogUploadManager::class.java.simpleName
        const val UNIQUE_WORK_NAME = "FiLogUploadWork"
        const val UPLOAD_INTERVAL_MINUTES = 15L
    }

    fun startPeriodicLogUploads() {
        Log.i(TAG, "Cancelling and pruning existing $UNIQUE_WORK_NAME")
        // result.get() blocks the calling thread until the cancel and the prune finish. Cancelling
        // first means the KEEP policy below enqueues the new periodic request instead of keeping
        // the old one.
        workManager.cancelUniqueWork(UNIQUE_WORK_NAME).result.get()
        workManager.pruneWork().result.get()

        Log.i(TAG, "Starting initial log upload")
        // This one-time request has no network constraint.
        val immediateRequest = OneTimeWorkRequest.Builder(LogUploadWorker::class.java).build()
        workManager.enqueue(immediateRequest)

        Log.i(TAG, "Starting periodic log uploads")
        val periodicRequest = PeriodicWorkRequest.Builder(
            LogUploadWorker::class.java, UPLOAD_INTERVAL_MINUTES, TimeUnit.MINUTES
        ).setConstraints(
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        ).build()
        workManager.enqueueUniquePeriodicWork(
            UNIQUE_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            periodicRequest
        )
    }
}
