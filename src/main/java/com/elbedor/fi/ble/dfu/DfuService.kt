/*
 * Updates a BLE device's firmware with the Nordic DFU library and lets a coroutine wait for the
 * result. performDfu downloads the firmware zip over HTTP into the cache directory and passes it
 * to DfuServiceInitiator, which starts this service. It then suspends until a registered progress
 * listener reports completion, abort or error. A CompletableDeferred carries that outcome from the
 * listener callbacks to the waiting caller, and the listener is unregistered whatever the outcome.
 * The service subclass itself only logs its lifecycle and names an activity for the library.
 */
package com.elbedor.fi.ble.dfu

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import com.elbedor.fi.activity.SplashActivity
import com.elbedor.fi.log.FiLogger
import com.google.android.gms.common.util.IOUtils
import kotlinx.coroutines.CompletableDeferred
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.net.URISyntaxException

class DfuService : DfuBaseService() {
    companion object {
        val TAG: String = "DfuService"

        /**
         * Builds the cache file name from the URL's path alone, so the host and query string don't
         * affect it. The same path always maps to the same file, and a later download overwrites
         * it. Any character other than a lowercase letter, digit, '_' or '-' becomes '-',
         * uppercase letters included: "/fw/V2.zip" is trimmed to "fw/V2.zip" and gives
         * "firmware_fw--2-zip.zip". A malformed URL throws URISyntaxException.
         */
        @Throws(URISyntaxException::class)
        fun urlToFileName(url: String): String {
            val path = URI(url).path
            return "firmware_" + path.trim('/').replace("[^a-z_\\-0-9]".toRegex(), "-") + ".zip"
        }

        /**
         * Downloads firmware update file to the cache directory.
         *
         * @param context Android context.
         * @param url Location from where the firmware file should be downloaded.
         */
        fun downloadUpdateFile(context: Context, url: String): Uri {
            // The call runs synchronously through execute, so this blocks the calling thread until
            // the whole body has been written to disk.
            val client = OkHttpClient()

            val request = Request.Builder().url(url).build()

            FiLogger.i(TAG, "Starting download of $url")

            // use closes the response whether the download succeeds or throws. A non-2xx response
            // has its body logged before the exception is raised, and no file is created.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    val responseBody = response.body()?.string() ?: "(none)"
                    FiLogger.e(TAG, "Firmware download failed, response body: $responseBody")
                    throw Exception("Firmware download failed")
                } else {
                    val body = response.body() ?: throw Exception("Missing response body")
                    val outputFile = File(context.cacheDir, urlToFileName(url))
                    // The return inside these use blocks exits the function only after both the
                    // file stream and the response are closed, giving a file Uri for the
                    // initiator.
                    FileOutputStream(outputFile).use { fileOutputStream ->
                        val size = IOUtils.copyStream(body.byteStream(), fileOutputStream)
                        FiLogger.i(TAG, "Finished download and wrote to file $outputFile ($size bytes)")
                        return Uri.fromFile(outputFile)
                    }
                }
            }
        }

        suspend fun performDfu(context: Context, remoteUri: String, bdAddress: String) {
            FiLogger.i(TAG, "Starting DFU service")

            // Notification channels exist only from API 26, so the library's channel is created
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DfuServiceInitiator.createDfuNotificationChannel(context)
            }

            // The download finishes before the service starts, so a failed download throws out of
            // performDfu without contacting the device.
            val updateFile = downloadUpdateFile(context, remoteUri)

            val starter = DfuServiceInitiator(bdAddress).apply {
                setDeviceName("Fi Collar")
                setDisableNotification(true)
                setZip(updateFile)
            }

            starter.start(context, DfuService::class.java)

            // Completed by the listener, normally on onDfuCompleted and exceptionally on abort or
            // error. A deferred completes only once, so any later callback has no effect.
            val deferred = CompletableDeferred<Unit>()

            val progressListener = object: DfuProgressListener {
                override fun onDeviceConnecting(deviceAddress: String) {
                    FiLogger.i(TAG, "onDeviceConnecting: $deviceAddress")
                }

                override fun onDeviceConnected(deviceAddress: String) {
                    FiLogger.i(TAG, "onDeviceConnected: $deviceAddress")
                }

                override fun onDfuProcessStarting(deviceAddress: String) {
                    FiLogger.i(TAG, "onDfuProcessStarting: $deviceAddress")
                }

                override fun onDfuProcessStarted(deviceAddress: String) {
                    FiLogger.i(TAG, "onDfuProcessStarted: $deviceAddress")
                }

                override fun onEnablingDfuMode(deviceAddress: String) {
                    FiLogger.i(TAG, "onEnablingDfuMode: $deviceAddress")
                }

                override fun onProgressChanged(
                    deviceAddress: String,
                    percent: Int,
                    speed: Float,
                    avgSpeed: Float,
                    currentPart: Int,
                    partsTotal: Int
                ) {
                    // A local data class gives a readable toString that lists all five progress
                    // values in the log line.
                    data class Progress(
                        val percent: Int,
                        val speed: Float,
                        val avgSpeed: Float,
                        val currentPart: Int,
                        val partsTotal: Int
                    )

                    FiLogger.w(
                        TAG,
                        "On progress changed: " + Progress(percent, speed, avgSpeed, currentPart, partsTotal),
                    )
                }

                override fun onFirmwareValidating(deviceAddress: String) {
                    FiLogger.i(TAG, "onFirmwareValidating: $deviceAddress")
                }

                override fun onDeviceDisconnecting(deviceAddress: String?) {
                    FiLogger.i(TAG, "onDeviceDisconnecting: $deviceAddress")
                }

                override fun onDeviceDisconnected(deviceAddress: String) {
                    FiLogger.i(TAG, "onDeviceDisconnected: $deviceAddress")
                }

                override fun onDfuCompleted(deviceAddress: String) {
                    FiLogger.i(TAG, "onDfuCompleted: $deviceAddress")
                    deferred.complete(Unit)
                }

                override fun onDfuAborted(deviceAddress: String) {
                    FiLogger.i(TAG, "onDfuAborted: $deviceAddress")
                    deferred.completeExceptionally(Exception("DFU aborted!"))
                }

                // The library's error and errorType codes only reach the log. The exception seen
                // by the caller carries a fixed message.
                override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
                    FiLogger.i(TAG, "onError: $deviceAddress, $error, $errorType, $message")
                    deferred.completeExceptionally(Exception("DFU error!"))
                }
            };

            // Passing bdAddress limits the callbacks to events for this device.
            DfuServiceListenerHelper.registerProgressListener(context, progressListener, bdAddress)

            // The finally unregisters the listener on success, on DFU failure and on coroutine
            // cancellation.
            try {
                deferred.await()
            } finally {
                DfuServiceListenerHelper.unregisterProgressListener(context, progressListener)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        FiLogger.i(TAG, "Started DfuService")
    }

    override fun onDestroy() {
        super.onDestroy()

        FiLogger.i(TAG, "DfuService destroyed")
    }

    /**
     * Returns the activity class the DFU library links to the service's notification.
     */
    override fun getNotificationTarget(): Class<out Activity> {
        return SplashActivity::class.java
    }
}
