/*
 * Connects to one BLE peripheral by address through the Nordic LegacyBleManager, reads its device
 * info, and hands that info back to whoever is waiting in connectAndInterrogate.
 * connectAndInterrogate opens a rendezvous channel and starts the connect on another coroutine.
 * The library then calls the GATT callback's isRequiredServiceSupported and initialize. initialize
 * requests a larger MTU, reads info through the subclass's readDeviceInfo, stores it, and offers
 * it to that channel. The select in connectAndInterrogate returns whichever comes first: the info
 * or a connection exception. The info, background job and notification channel are read and
 * replaced only on a single-thread stateDispatcher shared by every instance, and the channel and
 * job are recreated after each disconnect.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.log.FiLogger
import no.nordicsemi.android.ble.BleManagerCallbacks
import no.nordicsemi.android.ble.LegacyBleManager
import no.nordicsemi.android.ble.data.Data
import unnamed.StructuredLogs.BleConnected
import unnamed.StructuredLogs.BleDisconnect
import unnamed.StructuredLogs.BleError
import unnamed.StructuredLogs.BleReadInfo
import unnamed.StructuredLogs.ConnectionState
import unnamed.StructuredLogs.PeripheralInfo
import unnamed.StructuredLogs.PeripheralType
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.selects.select

/**
 * Subclasses supply the device and peripheral types, the required-service check, the device-info
 * read and the list of notification characteristics. Coroutines launched here run in the supplied
 * coroutineContext.
 */
abstract class FiManager(context: Context, val address: String, override val coroutineContext: CoroutineContext, val publishConnectionChangesTo: BroadcastChannel<Unit>): LegacyBleManager<BleManagerCallbacks>(context), CoroutineScope {
    var credentialPackHashCharacteristic: BluetoothGattCharacteristic? = null
    var writeCredentialPackCharacteristic: BluetoothGattCharacteristic? = null

    var serialNumberCharacteristic: BluetoothGattCharacteristic? = null
    var firmwareRevisionCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Null until initialize reads the device info, and set back to null at the start of every
     * connectAndInterrogate. All reads and writes run on stateDispatcher.
     */
    private var info: DeviceInfo? = null

    /**
     * Set by connectAndInterrogate to the channel its select waits on. initialize either offers
     * the read info to it or closes it with the failure.
     */
    private var initializationCompletedChannel: Channel<DeviceInfo>? = null

    protected var _wifiConfigurationCharacteristics: WifiConfigurationCharacteristics? = null
    val wifiConfigurationCharacteristics get() = _wifiConfigurationCharacteristics

    /**
     * The disconnect callback resets this to false.
     */
    val isScanned = AtomicBoolean(false)

    val timestamps = DeviceTimestamps()
    /**
     * Cancelled and replaced on each disconnect, so anything that uses the job returned by
     * getBackgroundJob sees it cancelled when the link drops.
     */
    private var backgroundJob: CompletableJob = Job()

    /**
     * Volatile because it is reassigned on stateDispatcher but read from other threads, in
     * openNotificationsSubscription and in the notification callbacks. Once 50 values are
     * buffered, send suspends.
     */
    @Volatile private var notifications = BroadcastChannel<NotificationValue>(NOTIFY_BROADCAST_CAPACITY)

    abstract val deviceType: DeviceType
    protected abstract val peripheralType: PeripheralType

    init {
        // On connect and disconnect, the peripheral info is logged asynchronously and Unit is
        // offered to publishConnectionChangesTo. offer never suspends, so these callbacks do not
        // block.
        setGattCallbacks(object : BleManagerCallbacks {
            override fun onDeviceDisconnected(device: BluetoothDevice) {
                withPeripheralInfo { peripheralInfo -> FiLogger.i(TAG, "onDeviceDisconnected", BleDisconnect(peripheralInfo)) }
                publishConnectionChangesTo.offer(Unit)
            }

            override fun onDeviceConnected(device: BluetoothDevice) {
                withPeripheralInfo { peripheralInfo -> FiLogger.i(TAG, "onDeviceConnected", BleConnected(peripheralInfo)) }
                publishConnectionChangesTo.offer(Unit)
            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                FiLogger.d(TAG, "onDeviceDisconnecting")
            }

            override fun onDeviceNotSupported(device: BluetoothDevice) {
                FiLogger.w(TAG, "onDeviceNotSupported")
            }

            override fun onBondingFailed(device: BluetoothDevice) {
                FiLogger.w(TAG, "onBondingFailed")
            }

            override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
                FiLogger.d(TAG, "onServicesDiscovered")
            }

            override fun onBondingRequired(device: BluetoothDevice) {
                FiLogger.w(TAG, "onBondingRequired")
            }

            override fun onLinkLossOccurred(device: BluetoothDevice) {
                FiLogger.d(TAG, "onLinkLossOccurred")
            }

            override fun onBonded(device: BluetoothDevice) {
                FiLogger.d(TAG, "onBonded")
            }

            override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
                FiLogger.e(TAG, "onError: $message $errorCode")
            }

            override fun onDeviceReady(device: BluetoothDevice) {
                FiLogger.d(TAG, "onDeviceReady")
            }

            override fun onDeviceConnecting(device: BluetoothDevice) {
                FiLogger.d(TAG, "onDeviceConnecting")
            }
        })
    }

    /**
     * Library messages logged at error priority go through logError, which attaches peripheral
     * info. All other priorities are logged at debug level.
     */
    override fun log(priority: Int, message: String) {
        if (priority == Log.ERROR) {
            logError(TAG, message)
        } else {
            FiLogger.d(TAG, message)
        }
    }

    protected abstract fun areRequiredServicesSupported(gatt: BluetoothGatt): Boolean

    /**
     * With no hash characteristic the result is the unsupported result. An empty string read from
     * the characteristic becomes a value result holding null, so "" gives a null hash and "ab12"
     * gives "ab12". A null string value throws through the !! operator.
     */
    suspend fun readCredentialPackHash(): CredentialPackHashResult {
        return credentialPackHashCharacteristic?.let { char ->
            val hashHexString = readCharacteristicSuspend(char).getStringValue(0)!!
            CredentialPackHashValueResult(if (hashHexString == "") null else hashHexString)
        } ?: CredentialPackHashUnsupportedResult
    }

    protected open fun onDisconnected() {}

    fun logError(tag: String, msg: String, e: Throwable? = null) {
        withPeripheralInfo { peripheralInfo ->
            FiLogger.e(tag, msg, e, BleError(peripheralInfo))
        }
    }

    fun getConnectionStateForLogging(): ConnectionState {
        // Any state value outside the four known constants is reported as disconnected.
        return when (getConnectionState()) {
            BluetoothProfile.STATE_DISCONNECTED -> ConnectionState.disconnected
            BluetoothProfile.STATE_CONNECTING -> ConnectionState.connecting
            BluetoothProfile.STATE_CONNECTED -> ConnectionState.connected
            BluetoothProfile.STATE_DISCONNECTING -> ConnectionState.disconnecting
            else -> ConnectionState.disconnected
        }
    }

    suspend fun getString(): String {
        // info is read on stateDispatcher so the snapshot is ordered with its writes. toString
        // below cannot suspend, so it leaves info out.
        val theInfo = withContext(stateDispatcher) { info }
        return "${javaClass.simpleName}(address=$address, connected=${isConnected()}, connectionState=${getConnectionState()}, info=$theInfo, timestamps=$timestamps)"
    }

    override fun toString(): String {
        return "${javaClass.simpleName}(address=$address, connected=${isConnected()}, connectionState=${getConnectionState()})"
    }

    suspend fun getBackgroundJob(): Job = withContext(stateDispatcher) { backgroundJob }

    suspend fun getInfo(): DeviceInfo? = withContext(stateDispatcher) { info }

    suspend fun getPeripheralInfo(): PeripheralInfo {
        // Before any info has been read, falls back to a PeripheralInfo built from only the
        // peripheral type and address, with null in place of the info-derived field.
        return getInfo()?.toPeripheralInfo(address) ?: PeripheralInfo(peripheralType, address, null)
    }

    /**
     * Runs in GlobalScope, so the callers return at once and the logging does not depend on this
     * manager's scope. Any exception from getPeripheralInfo or func is only written to the Android
     * log.
     */
    private fun withPeripheralInfo(func: (peripheral : PeripheralInfo) -> Unit) {
        GlobalScope.launch {
            try {
                func(getPeripheralInfo())
            } catch (e: Exception) {
                Log.e(TAG, "Exception getting device info for logging", e)
            }
        }
    }

    /**
     * Notifications are enabled again on every call. The subscription belongs to the current
     * channel, so it is closed with DeviceDisconnectedException when the link drops.
     */
    suspend fun openNotificationsSubscription(): ReceiveChannel<NotificationValue> {
        enableAllNotifications()
        return notifications.openSubscription()
    }

    protected open val notificationCharacteristics get() = listOf<BluetoothGattCharacteristic>()

    /**
     * Each call to getGattCallback builds a new callback object.
     */
    private fun createGattCallback() = object : BleManagerGattCallback() {
        override fun onDeviceDisconnected() {
            FiLogger.d(TAG, "onDeviceDisconnected")
            isScanned.set(false)

            // The swap runs on stateDispatcher to keep it ordered with other state access. Open
            // subscriptions end with DeviceDisconnectedException, and later subscriptions attach
            // to the fresh channel.
            launch(stateDispatcher) {
                notifications.close(DeviceDisconnectedException)
                notifications = BroadcastChannel(NOTIFY_BROADCAST_CAPACITY)

                backgroundJob.cancel()
                backgroundJob = Job()
            }

            // Called at once, so it may run before the launched reset has finished.
            this@FiManager.onDisconnected()
        }

        // Called by the library after service discovery. A device without the device-info service
        // is rejected. The serial-number and firmware-revision fields stay null if those
        // characteristics are absent, and the subclass check then decides the result.
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            val infoService = gatt.getService(CommonGattAttributes.deviceInfoService)

            if (infoService == null) {
                FiLogger.w(TAG, "Missing info service $address")
                return false
            }

            serialNumberCharacteristic = infoService.getCharacteristic(CommonGattAttributes.deviceInfoSerialNumber)
            firmwareRevisionCharacteristic = infoService.getCharacteristic(CommonGattAttributes.deviceInfoFirmwareRevision)

            return areRequiredServicesSupported(gatt)
        }

        override fun initialize() {
            FiLogger.d(TAG, "FiManager: initialize()")

            // initialize cannot suspend, so the MTU request and info read run in a coroutine in
            // this manager's scope.
            launch { // so we can call suspendable methods like readDeviceInfo
                try {
                    // Asks for 255 bytes. The returned value is whatever the peripheral and stack
                    // agree on, which may be smaller.
                    val mtu = requestMtuSuspend(REQUEST_MTU)
                    FiLogger.d(TAG, "Negotiated MTU: $mtu")

                    val newInfo = readDeviceInfo()
                    FiLogger.i(TAG, "Got device info: $newInfo", BleReadInfo(newInfo.toPeripheralInfo(address)))

                    withContext(stateDispatcher) {
                        info = newInfo
                    }

                    timestamps.infoInterrogatedAt.set(DeviceTimestamps.time)

                    // An offer to the rendezvous channel succeeds only while select is waiting on
                    // it. If select has already returned with a connection exception, or no
                    // channel was set, the link is dropped. Notification callbacks are registered
                    // only when a caller actually received the info.
                    if (initializationCompletedChannel?.offer(newInfo) != true) {
                        FiLogger.w(TAG, "No one waiting for device, disconnecting")
                        disconnectSuspend()
                        return@launch
                    }

                    setNotificationCallbacks()

                } catch (e: Exception) {
                    FiLogger.e(TAG, "Error during FiManager initialize", e)
                    // Closing with e makes the pending onReceive in connectAndInterrogate's select
                    // throw e.
                    initializationCompletedChannel?.close(e)
                }
            }
        }
    }

    override fun getGattCallback(): BleManagerGattCallback {
        return createGattCallback()
    }

    /**
     * The suspend helpers below share one pattern. Each bridges the library's request callbacks
     * into a CompletableDeferred. Success completes it, an invalid request throws
     * RequestInvalidException, and a failure throws RequestFailedException carrying the GATT
     * status. await has no timeout of its own.
     */
    suspend fun readCharacteristicSuspend(characteristic: BluetoothGattCharacteristic?): Data {
        val deferred = CompletableDeferred<Data>()
        readCharacteristic(characteristic)
            .with { _, data -> deferred.complete(data) }
            .invalid { deferred.completeExceptionally(RequestInvalidException) }
            .fail { _, status -> deferred.completeExceptionally(RequestFailedException("read characteristic", status)) }
            .enqueue()
        return deferred.await()
    }

    suspend fun writeCharacteristicSuspend(characteristic: BluetoothGattCharacteristic?, value: ByteArray) {
        // The write type is set on the characteristic object itself, so it also applies to later
        // writes through that object.
        characteristic?.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
        val deferred = CompletableDeferred<Unit>()
        writeCharacteristic(characteristic, Data(value))
            .with {_, _ -> deferred.complete(Unit) }
            .invalid { deferred.completeExceptionally(RequestInvalidException) }
            .fail { _, status -> deferred.completeExceptionally(RequestFailedException("write characteristic", status)) }
            .enqueue()
        deferred.await()
    }

    suspend fun enableNotificationsSuspend(characteristic: BluetoothGattCharacteristic) {
        val deferred = CompletableDeferred<Unit>()
        // Uses done because enabling notifications produces no data to pass on.
        enableNotifications(characteristic)
            .done { deferred.complete(Unit) }
            .invalid { deferred.completeExceptionally(RequestInvalidException) }
            .fail { _, status -> deferred.completeExceptionally(RequestFailedException("enable notifications", status)) }
            .enqueue()
        deferred.await()
    }

    private suspend fun enableAllNotifications() {
        for(characteristic in notificationCharacteristics) {
            enableNotificationsSuspend(characteristic)
        }
    }

    suspend fun requestMtuSuspend(mtuValue: Int): Int {
        val deferred = CompletableDeferred<Int>()
        requestMtu(mtuValue)
            .with { _, mtu -> deferred.complete(mtu) }
            .invalid { deferred.completeExceptionally(RequestInvalidException) }
            .fail { _, status -> deferred.completeExceptionally(RequestFailedException("request MTU", status)) }
            .enqueue()
        return deferred.await()
    }

    suspend fun disconnectSuspend() {
        val deferred = CompletableDeferred<Unit>()
        disconnect()
            .done { deferred.complete(Unit) }
            .invalid { deferred.completeExceptionally(RequestInvalidException) }
            .fail { _, status -> deferred.completeExceptionally(RequestFailedException("disconnect", status)) }
            .enqueue()
        deferred.await()
    }

    /**
     * Delegates to Mtu to convert the library's current MTU into an effective value.
     */
    val effectiveMtu: Int get() {
        return Mtu(getMtu()).effectiveMtu
    }

    protected abstract suspend fun readDeviceInfo(): DeviceInfo

    open suspend fun connectAndInterrogate(): DeviceInfo {
        timestamps.connectionAttemptedAt.set(DeviceTimestamps.time)

        // Resets the library's MTU to the BLE default of 23 before the new link, until initialize
        // negotiates a larger one.
        overrideMtu(23)

        withContext(stateDispatcher) {
            // Clearing the info and interrogation time first means a failed attempt leaves no info
            // from a previous connection behind.
            info = null
            timestamps.infoInterrogatedAt.set(0)
        }

        // The init channel is a rendezvous channel, so a value offered after select has returned
        // is dropped. The exception channel holds one value, so an early failure is kept for select.
        val initializationChannel = Channel<DeviceInfo>()
        initializationCompletedChannel = initializationChannel

        val connectionExceptionChannel = Channel<Exception>(1)

        FiLogger.i(TAG, "Connecting to device $address")

        // await throws on failure or after the 60-second timeout. The exception goes through a
        // channel of capacity 1, so select sees it even if it has not started waiting yet.
        launch(Dispatchers.Default) {
            try {
                val device = context.bluetoothAdapter.getRemoteDevice(address)
                connect(device)
                    .useAutoConnect(false)
                    .timeout(CONNECT_TIMEOUT_MS)
                    .await()
            } catch (e: Exception) {
                connectionExceptionChannel.offer(e)
            }
        }

        // Returns the info from initialize, or rethrows the connection exception. If initialize
        // fails, the closed init channel makes select throw that failure instead.
        return select<DeviceInfo> {
            initializationChannel.onReceive { it }
            connectionExceptionChannel.onReceive { throw it }
        }
    }

    /**
     * Each value is copied so the broadcast array is not shared with the library's Data. The send
     * runs in a launched coroutine because it suspends once 50 values are buffered, and the
     * library callback must not block.
     */
    fun setNotificationCallbacks() {
        for (characteristic in notificationCharacteristics) {
            setNotificationCallback(characteristic).with { _, data ->
                data.value?.let { value ->
                    launch {
                        notifications.send(NotificationValue(characteristic.uuid, value.copyOf()))
                    }
                }
            }
        }
    }

    companion object {
        /**
         * 60,000 ms is a 60-second connect timeout.
         */
        const val CONNECT_TIMEOUT_MS = 60_000L
        const val REQUEST_MTU = 255

        const val NOTIFY_BROADCAST_CAPACITY = 50

        val TAG = FiManager::class.java.simpleName

        /**
         * One thread for every FiManager instance, so all state reads and writes are serialized
         * across managers.
         */
        private val stateDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

}
