/*
 * Sends stored log records to the server in batches and removes them from the local database once
 * the server accepts them or answers with a bad request. doWork blocks on uploadAndDeleteLogs,
 * which holds a process-wide mutex while uploadLogs reads up to 3000 rows, posts them and suspends
 * until the network callback answers. deleteLogs then removes exactly the rows returned. Any other
 * error is thrown out of the suspension, so deletion is skipped and the rows stay for a later run.
 */
package com.elbedor.fi.log

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interceptors.GzipRequestInterceptor
import com.androidnetworking.interfaces.StringRequestListener
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.database.FiLog
import com.elbedor.fi.database.FiLogDao
import com.elbedor.fi.database.FiLogUtils
import com.elbedor.fi.extensions.addFiHeaders
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class LogUploadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams),
    KoinComponent {

    private val logDao: FiLogDao by inject()

    /**
     * Errors are only logged, and the result is success either way, so WorkManager does not retry
     * this run.
     */
    override fun doWork(): Result {
        try {
            runBlocking {
                uploadAndDeleteLogs()
            }
        } catch (exception: Exception) {
            FiLogger.e(TAG, "Error uploading logs", exception)
        }
        return Result.success()
    }

    private suspend fun uploadAndDeleteLogs() {
        // The lock lives in the companion, so every worker instance in the process shares it, and
        // two runs cannot both read the same rows before either deletes them.
        mutex.withLock {
            val logs = uploadLogs(max = MAX_RECORDS_PER_UPLOAD)
            deleteLogs(logs = logs)
        }
    }

    private fun deleteLogs(logs: List<FiLog>) {
        logDao.delete(logs)
        FiLogger.d(TAG, "${logs.count()} log(s) deleted")
    }

    private suspend fun uploadLogs(max: Int): List<FiLog> {
        val logs = logDao.getAll(max)
        // With no rows nothing is sent, but the empty list still reaches deleteLogs, which then
        // reports 0 deleted.
        if (logs.isEmpty()) {
            return listOf()
        }

        // Each record becomes one JSON object passed through FiLogUtils.combineData, and the
        // results are joined with newlines into one text body.
        val logMessages = logs.map { l ->
            val json = JSONObject(
                mapOf(
                    "logdate" to l.date,
                    "tag" to l.tag,
                    "logLevel" to l.level,
                    "message" to l.message,
                    "category" to "handset-log"
                )
            ).toString()
            FiLogUtils.combineData(l, json)
        }

        // suspendCoroutine turns the listener callback into a return value, while runBlocking in
        // doWork keeps the worker thread waiting until a callback resumes.
        return suspendCoroutine { continuation ->
            AndroidNetworking.post(ApiUtils.apiUrl + "/api/log/submit")
                .apply { addFiHeaders() }
                .setContentType("text/plain")
                .setOkHttpClient(
                    OkHttpClient().newBuilder()
                        .addInterceptor(GzipRequestInterceptor())
                        .build()
                )
                .addStringBody(logMessages.joinToString("\n"))
                .setPriority(Priority.LOW)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        FiLogger.d(TAG, "${logs.count()} log(s) uploaded")
                        continuation.resume(logs)
                    }

                    override fun onError(anError: ANError?) {
                        // bad request signifies the log entries should be dropped
                        if (anError?.errorCode == 400) {
                            FiLogger.i(TAG, "Received bad request on log upload")
                            // Resuming with the batch means these rejected rows get deleted just
                            // like uploaded ones.
                            continuation.resume(logs)
                        } else {
                            continuation.resumeWithException(anError ?: Exception("An unknown error occurred"))
                        }
                    }
                })
        }
    }

    companion object {
        private val mutex: Mutex = Mutex()
        /**
         * Rows beyond this count wait for a later run, so 3500 stored rows leave 500 behind.
         */
        const val MAX_RECORDS_PER_UPLOAD: Int = 3000
        val TAG: String = "LogUploadWorker"
    }
}
