/*
 * Keeps Bluetooth LE scanning running for the app, as one instance per process made through the
 * companion. A background scan delivers batched results through a PendingIntent broadcast.
 * handleResultsFromWorker turns those results, passed in as parallel lists, into FiScanResult
 * batches on a bounded channel. withForegroundScan pauses that scan, runs a low-latency callback
 * scan for the caller's action, then restarts the background scan. A mutex lets only one
 * foreground scan run at a time, and a receiver for adapter state changes runs
 * ensureBackgroundScan again whenever Bluetooth turns on.
 */
package com.elbedor.fi.ble.scanner

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.ParcelUuid

import com.elbedor.fi.ble.gen.FiGattAttributes
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.SingletonHolder
import com.elbedor.fi.utils.Utils

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.sync.Mutex

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

class FiScanner private constructor(
    private val context: Context,
) {

    /**
     * The constructor is private, so instances come only from this companion, which passes
     * ::FiScanner to SingletonHolder.
     */
    companion object : SingletonHolder<FiScanner, Context>(::FiScanner) {
        val TAG: String = FiScanner::class.java.simpleName
        /**
         * At most this many result batches wait unread; handleResultsFromWorker drops any batch
         * beyond that.
         */
        const val CHANNEL_CAPACITY = 5
    }

    /**
     * Null when the device has no adapter; bluetoothAdapterIsOn then reads false, so every scan
     * path stops early.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        manager.adapter
    }

    private val bluetoothStateBroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context?,
                intent: Intent?,
            ) {
                if (intent == null) {
                    return
                }
                // A missing extra defaults to STATE_OFF, so such a broadcast never restarts
                // scanning.
                val state =
                    intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF,
                    )
                if (state == BluetoothAdapter.STATE_ON) {
                    FiLogger.i(
                        TAG,
                        "Detected bluetooth adapter turned back on, re-enabling background scan",
                    )
                    ensureBackgroundScan()
                }
            }
        }

    /**
     * Properties initialize in declaration order, so the receiver above must be declared before
     * this block or it would be registered uninitialized.
     */
    init {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothStateBroadcastReceiver, filter)
        FiLogger.i(TAG, "Registered broadcast receiver to listen to BT state changes")
    }

    private val backgroundScanResultsSendChannel = Channel<List<FiScanResult>>(CHANNEL_CAPACITY)

    /**
     * Completed by the first successful startBackgroundScan; later calls to complete are no-ops,
     * so it never resets.
     */
    val backgroundScanStarted = CompletableDeferred<Unit>()

    private val foregroundScanMutex = Mutex()

    /**
     * True from the moment a foreground scan acquires the mutex until its cleanup releases it.
     */
    val isForegroundScanning: Boolean
        get() = foregroundScanMutex.isLocked

    val backgroundScanResultsChannel: ReceiveChannel<List<FiScanResult>>
        get() = backgroundScanResultsSendChannel

    /**
     * Rebuilt on each access; a device matches if it advertises either service UUID.
     */
    private val scanFilters: List<ScanFilter>
        get() =
            listOf(FiGattAttributes.fiSvc, FiGattAttributes.fiBaseNeedsConfigSvc).map { serviceUuid ->
                ScanFilter
                    .Builder()
                    .setServiceUuid(ParcelUuid(serviceUuid))
                    .build()
            }

    /**
     * Batched mode: the system holds results and reports them about every 5000 ms;
     * setLegacy(false) also admits extended advertisements.
     */
    private val scanSettings: ScanSettings
        get() =
            ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(5000L)
                .setLegacy(false)
                .build()

    /**
     * Same target, request code 0 and flags each time, so getBroadcast yields a matching
     * PendingIntent and stopScan can cancel the scan startBackgroundScan began. It is mutable on S
     * and later so the system can add results to the intent.
     */
    private val scanResultPendingIntent: PendingIntent
        get() {
            val intent = Intent(context, ScanResultBroadcastReceiver::class.java)
            val flag =
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    else -> PendingIntent.FLAG_UPDATE_CURRENT
                }
            return PendingIntent.getBroadcast(context, 0, intent, flag)
        }

    /**
     * The three lists are read by shared index. Each type string must be a DeviceType name, or
     * valueOf throws. A shorter typeStrings or rssis list throws IndexOutOfBoundsException.
     */
    internal fun handleResultsFromWorker(
        addresses: List<String>,
        typeStrings: List<String>,
        rssis: List<Int>,
    ) {
        // With no adapter an empty batch is still offered to the channel.
        val scanResults =
            bluetoothAdapter?.let { adapter ->
                addresses.mapIndexed { index, address ->
                    val device = adapter.getRemoteDevice(address)
                    val deviceType = DeviceType.valueOf(typeStrings[index])
                    val rssi = rssis[index]
                    FiScanResult(device, deviceType, rssi)
                }
            } ?: emptyList()
        // offer never suspends; when CHANNEL_CAPACITY batches are already waiting it returns false
        // and this batch is lost.
        if (!backgroundScanResultsSendChannel.offer(scanResults)) {
            FiLogger.i(TAG, "Scan results queue full")
        }
    }

    private val bluetoothAdapterIsOn: Boolean
        get() = bluetoothAdapter?.state == BluetoothAdapter.STATE_ON

    private val hasBluetoothAccess: Boolean
        get() = Utils.canAccessBluetooth()

    /**
     * Starts the background scan indirectly: it runs a 3-second foreground scan, and that scan's
     * cleanup calls startBackgroundScan.
     */
    fun ensureBackgroundScan() {
        FiLogger.i(TAG, "ensureBackgroundScan()")
        if (!bluetoothAdapterIsOn) {
            FiLogger.i(TAG, "Bluetooth adapter is off, so not starting scan")
            return
        }
        if (!hasBluetoothAccess) {
            FiLogger.i(TAG, "No bluetooth access, so not starting scan")
            return
        }
        GlobalScope.launch {
            FiLogger.i(TAG, "Performing initial foreground scan")
            withForegroundScan(GlobalScope) { _, _ ->
                delay(3000L)
            }
        }.invokeOnCompletion { e ->
            if (e != null) {
                FiLogger.e(TAG, "Error during initial foreground scan", e)
            }
        }
    }

    /**
     * Calls wait on foregroundScanMutex, so foreground scans run one at a time. Each new address
     * is sent once on the channel given to action; the callback scan stops and the background scan
     * restarts when action returns or throws.
     */
    suspend fun <T> withForegroundScan(
        scope: CoroutineScope,
        action: suspend (CoroutineScope, Channel<FiScanResult>) -> T,
    ): T {
        if (!bluetoothAdapterIsOn) {
            throw BluetoothOffException
        }
        if (!hasBluetoothAccess) {
            throw BluetoothAccessException
        }
        val scanner = BluetoothLeScannerCompat.getScanner()
        val scanCallbackSettings =
            ScanSettings
                .Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
        // Unlimited, so sends from callback coroutines never suspend on a slow consumer.
        val scanResultChannel = Channel<FiScanResult>(Channel.UNLIMITED)

        data class SeenAddressesMessage(val address: String, val response: CompletableDeferred<Boolean>)

        // Answers whether an address was already reported during this foreground scan
        val seenAddressesActor =
            scope.actor<SeenAddressesMessage> {
                // Touched only inside the actor, so concurrent callback coroutines never race on
                // it. Addresses A, A, B answer false, true, false, so only the first A and the B
                // are forwarded.
                val seenAddresses = mutableSetOf<String>()
                for (message in channel) {
                    val haveSeenAddress = seenAddresses.contains(message.address)
                    seenAddresses += message.address
                    message.response.complete(haveSeenAddress)
                }
            }
        val scanCallback =
            object : ScanCallback() {
                override fun onScanFailed(errorCode: Int) {
                    FiLogger.e(TAG, "Scan failed: $errorCode")
                    // Cancelling the channel makes a consumer inside action see a cancellation
                    // instead of waiting forever.
                    scope.launch { scanResultChannel.cancel() }
                }

                override fun onScanResult(
                    callbackType: Int,
                    result: ScanResult,
                ) {
                    // Results that arrive after cleanup closed the actor are dropped here; a send
                    // that races with the close throws and is caught below.
                    if (seenAddressesActor.isClosedForSend) return
                    scope.launch {
                        try {
                            val response = CompletableDeferred<Boolean>()
                            seenAddressesActor.send(SeenAddressesMessage(result.device.address, response))
                            val haveSeenAddress = response.await()
                            if (!haveSeenAddress) {
                                FiLogger.i(TAG, "Scan result from foreground scan: $result", result.toLog())
                                scanResultChannel.send(FiScanResult(result.device, result.getDeviceType(), result.rssi))
                            }
                        } catch (e: Exception) {
                            FiLogger.e(TAG, "Unable to process scan result from foreground scan: $result", e)
                        }
                    }
                }
            }
        return withContext(Dispatchers.Main) {
            // The lock is taken inside try, so locked keeps finally from unlocking a mutex it
            // never acquired, for example when cancelled while waiting.
            var locked = false
            try {
                FiLogger.i(TAG, "Starting a foreground scan")
                foregroundScanMutex.lock()
                locked = true
                // Rechecked after waiting for the lock; in either case action still runs, but no
                // scan starts and no results are sent to the channel.
                if (!bluetoothAdapterIsOn) {
                    return@withContext action(scope, scanResultChannel)
                }
                if (!hasBluetoothAccess) {
                    return@withContext action(scope, scanResultChannel)
                }
                // The background PendingIntent scan is stopped before the callback scan starts, so
                // the two do not run together.
                scanner.stopScan(context, scanResultPendingIntent)
                scanner.startScan(scanFilters, scanCallbackSettings, scanCallback)
                action(scope, scanResultChannel)
            } finally {
                FiLogger.i(TAG, "Ending foreground scan")
                if (locked) {
                    foregroundScanMutex.unlock()
                    // Only stops the callback scan and restarts the background scan while the
                    // adapter is on and access is granted.
                    if (bluetoothAdapterIsOn && hasBluetoothAccess) {
                        scanner.stopScan(scanCallback)
                        startBackgroundScan()
                    }
                }
                // Closed on every exit, whether or not the lock was taken.
                seenAddressesActor.close()
            }
        }
    }

    private fun startBackgroundScan() {
        FiLogger.i(TAG, "Starting background scan")
        if (!bluetoothAdapterIsOn) {
            FiLogger.i(TAG, "Bluetooth adapter is off, so not starting scan")
            return
        }
        if (!hasBluetoothAccess) {
            FiLogger.i(TAG, "No bluetooth access, so not starting scan")
            return
        }
        val scanner = BluetoothLeScannerCompat.getScanner()
        // On failure the error is only logged and backgroundScanStarted stays incomplete.
        try {
            scanner.startScan(scanFilters, scanSettings, context, scanResultPendingIntent)
            backgroundScanStarted.complete(Unit)
        } catch (e: Exception) {
            FiLogger.e(TAG, "Error starting background scan", e)
        }
    }
}
