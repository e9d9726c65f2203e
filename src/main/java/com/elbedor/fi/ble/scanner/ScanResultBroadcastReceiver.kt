/*
 * Handles scan broadcasts and turns them into background work. A broadcast carrying an error code
 * is only logged. Otherwise its batch of results is logged, along with the addresses of connected
 * GATT devices. The batch is then filtered through the shared-preferences device blacklist, and
 * any results left are handed to a one-time ScanResultWorker request.
 */
package com.elbedor.fi.ble.scanner

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * Receives batched BLE scan results and hands the ones not blacklisted to [ScanResultWorker].
 */
class ScanResultBroadcastReceiver : BroadcastReceiver() {

    /**
     * The filter mutates the blacklist: each address it lets through gets the current timestamp,
     * and withBlacklist commits the map afterwards. So an address repeated within one batch passes
     * only once, because the second check sees an age near 0 ms, which is not over the 30 s
     * interval.
     */
    private fun applyDeviceBlacklist(
        context: Context,
        results: List<ScanResult>,
    ): List<ScanResult> =
        DeviceBlacklist.withBlacklist(context) { blacklist ->
            results.filter { blacklist.shouldConnect(it.device.address) }
        }

    private fun enqueueWork(context: Context, results: List<ScanResult>) {
        FiLogger.d(TAG, "Enqueueing work for ${results.size} results")

        val request = OneTimeWorkRequest.Builder(ScanResultWorker::class.java)
            .setInputData(ScanResultWorker.buildData(results))
            .build()

        // Waiting on the enqueue result blocks the calling thread until WorkManager accepts the
        // request. Failures are logged and not rethrown, so those results are dropped.
        try {
            WorkManager.getInstance(context)
                .enqueue(request)
                .result
                .get()

            FiLogger.d(TAG, "Done enqueuing work")
        } catch (e: Exception) {
            FiLogger.e(TAG, "Error enqueueing scan result work", e)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return
        // Returns silently, before any Bluetooth manager call, if the access check fails.
        if (!Utils.canAccessBluetooth()) return

        if (intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE)) {
            val errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1)
            FiLogger.e(TAG, "Scan result error: $errorCode")
        } else {
            val scanResults: ArrayList<ScanResult> =
                intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
                    ?: arrayListOf()
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

            // Connected devices are only logged. On their own they can trigger the log line even
            // when no results arrived.
            val connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)

            if (scanResults.isNotEmpty() || connectedDevices.isNotEmpty()) {
                FiLogger.d(TAG, "Got ${scanResults.size} scan results. Connected devices: ${connectedDevices.map { it.address }}")
                scanResults.forEach {
                    FiLogger.d(TAG, "Scan result: $it", it.toLog())
                }
            }

            // The blacklist is only loaded and committed when there are results, and no work is
            // enqueued if every result is filtered out.
            if (scanResults.isNotEmpty()) {
                applyDeviceBlacklist(context, scanResults)
                    .takeIf { it.isNotEmpty() }
                    ?.let { enqueueWork(context, it) }
            }
        }
    }

    companion object {
        val TAG = ScanResultBroadcastReceiver::class.java.simpleName
    }
}
