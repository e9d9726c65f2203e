/*
 * Runs in WorkManager's background execution and rebuilds scan results from the input data that
 * buildData wrote. It then hands the addresses, type names and RSSI values to FiScanner. A missing
 * key or a downstream exception is logged, and the worker still finishes as a success.
 */
package com.elbedor.fi.ble.scanner

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elbedor.fi.log.FiLogger
import no.nordicsemi.android.support.v18.scanner.ScanResult

class ScanResultWorker(private val context: Context, private val params: WorkerParameters) :
    Worker(context, params) {

    companion object {
        val TAG = ScanResultWorker::class.java.simpleName

        val DEVICE_ADDRESSES_KEY = "DeviceAddresses"
        val DEVICE_TYPES_KEY = "DeviceTypes"
        val DEVICE_RSSI_KEY = "DeviceRssi"

        /**
         * Writes three index-aligned arrays in the order of the results list, with types stored as
         * enum names. For example, two results give addresses [a, b], types ["BASE", "MODULE"] and
         * RSSI values [-60, -72].
         */
        fun buildData(results: List<ScanResult>) = Data.Builder()
            .putStringArray(DEVICE_ADDRESSES_KEY, results.map { it.device.address }.toTypedArray())
            .putStringArray(DEVICE_TYPES_KEY, results.map { it.getDeviceType().toString() }.toTypedArray())
            .putIntArray(DEVICE_RSSI_KEY, results.map { it.rssi }.toIntArray())
            .build()
    }

    /**
     * Throwing here aborts doWork into its catch block instead of passing partial lists on.
     */
    private fun Data.getStringListOrThrow(key: String) =
        this.getStringArray(key)?.toList() ?: throw Exception("Data missing $key")

    private fun Data.getIntListOrThrow(key: String) =
        this.getIntArray(key)?.toList() ?: throw Exception("Data missing $key")

    override fun doWork(): Result {
        FiLogger.d(TAG, "ScanResultWorker")

        try {
            val deviceAddresses = params.inputData.getStringListOrThrow(DEVICE_ADDRESSES_KEY)
            val deviceTypes = params.inputData.getStringListOrThrow(DEVICE_TYPES_KEY)
            val deviceRssi = params.inputData.getIntListOrThrow(DEVICE_RSSI_KEY)
            FiScanner.getInstance(context)
                .handleResultsFromWorker(deviceAddresses, deviceTypes, deviceRssi)
        } catch (e: Exception) {
            FiLogger.e(TAG, "Error in ScanResultWorker", e)
        }

        // Returns success even after an error, so WorkManager never retries the batch.
        return Result.success()
    }
}
