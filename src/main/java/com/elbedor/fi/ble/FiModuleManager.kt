/*
 * Manages one module peripheral on top of FiManager. It finds and keeps the characteristics of the
 * required fi and proxy services and the optional needs-config service, reads device info and
 * charge flags, and writes the newest queued location report. Attachment is tracked with one
 * CompletableDeferred per connection: connectAndInterrogate installs it, notifyAttached completes
 * it, waitUntilAttached suspends on it, and onDisconnected fails it and leaves null. The
 * characteristic fields stay null until areRequiredServicesSupported fills them.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import com.elbedor.fi.ble.gen.FiGattAttributes
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.log.FiLogger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.launch
import unnamed.StructuredLogs

class FiModuleManager(
    context: Context,
    address: String,
    coroutineContext: CoroutineContext,
    publishConnectionChangesTo: BroadcastChannel<Unit>,
) : FiManager(context, address, coroutineContext, publishConnectionChangesTo) {

    override val peripheralType: StructuredLogs.PeripheralType
        get() = StructuredLogs.PeripheralType.module

    /**
     * Reads serial number, firmware revision, charge state and credential hash one after another;
     * the `!!` turns a missing string value into a NullPointerException, which aborts the whole
     * read.
     */
    override suspend fun readDeviceInfo(): ModuleDeviceInfo = ModuleDeviceInfo(
        serialNumber = readCharacteristicSuspend(serialNumberCharacteristic).getStringValue(0)!!,
        firmwareRevision = readCharacteristicSuspend(firmwareRevisionCharacteristic).getStringValue(0)!!,
        chargeState = readChargeStateCharacteristic(),
        credentialHash = readCredentialPackHash(),
    )

    override val deviceType: DeviceType
        get() {
            return DeviceType.MODULE
        }

    // Required services.
    var chargeStateCharacteristic: BluetoothGattCharacteristic? = null
    var fiControlPointCharacteristic: BluetoothGattCharacteristic? = null
    var fiNotifyAckCharacteristic: BluetoothGattCharacteristic? = null
    var fiNotifyCharacteristic: BluetoothGattCharacteristic? = null
    var fiSetLedCharacteristic: BluetoothGattCharacteristic? = null
    var fiStartPendingReportCharacteristic: BluetoothGattCharacteristic? = null
    var setTimeCharacteristic: BluetoothGattCharacteristic? = null
    var setLocationCharacteristic: BluetoothGattCharacteristic? = null
    var proxyRequestCharacteristic: BluetoothGattCharacteristic? = null
    var proxyResponseCharacteristic: BluetoothGattCharacteristic? = null
    var proxyNotificationCharacteristic: BluetoothGattCharacteristic? = null

    val isFirmwareUpdating = AtomicBoolean(false)
    /**
     * Holds the awaiter for the current connection; null means no connection, and both
     * notifyAttached and waitUntilAttached rely on that.
     */
    private val attached = AtomicReference<CompletableDeferred<Unit>?>(null)

    // Set the `attached` CompletableDeferred to the new deferred atomically.
    // Throw an error in the set previously if not completed already.
    private fun setAttachedAndThrowForPreviousAwaiter(newValue: CompletableDeferred<Unit>?) {
        // Because fetch and swap are one atomic step, two racing calls can never both take the
        // same old deferred; completeExceptionally does nothing to one that is already completed.
        attached.getAndSet(newValue)?.completeExceptionally(Exception("Device disconnected while waiting for attachment"))
    }

    // Completes the current attachment awaiter; warns if the device is not connected.
    fun notifyAttached() {
        // complete returns false, not null, when already completed, so a repeated notification on
        // a live connection is silently ignored; only a missing deferred is logged.
        if (attached.get()?.complete(Unit) == null) {
            FiLogger.w(TAG, "Device $address notified that it was attached, but is not connected")
        }
    }

    // This may be awaited indefinitely if the device never reports that it is attached.
    suspend fun waitUntilAttached() {
        FiLogger.i(TAG, "Waiting until device $address is attached")
        val deferredToAwait =
            attached.get() ?: throw Exception("Called waitUntilAttached() but device is not connected")
        deferredToAwait.await()
    }

    /**
     * Returns false only when the fi or proxy service is absent; individual characteristics inside
     * them may still be null, since getCharacteristic results are not checked.
     */
    override fun areRequiredServicesSupported(gatt: BluetoothGatt): Boolean {
        // Required services.
        gatt.getService(FiGattAttributes.fiSvc)?.let {
            chargeStateCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcChargeStateChr)
            fiControlPointCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcCtrlPointChr)
            fiNotifyAckCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcNotifyackChr)
            fiNotifyCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcNotifyChr)
            fiSetLedCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcSetLedChr)
            fiStartPendingReportCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcStartPendingReportChr)
            setTimeCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcSetTimeChr)
            setLocationCharacteristic = it.getCharacteristic(FiGattAttributes.fiSvcSetLocationChr)
        } ?: return false
        gatt.getService(FiGattAttributes.fiProxySvc)?.let {
            proxyRequestCharacteristic = it.getCharacteristic(FiGattAttributes.fiProxySvcRequestChr)
            proxyResponseCharacteristic = it.getCharacteristic(FiGattAttributes.fiProxySvcResponseChr)
            proxyNotificationCharacteristic = it.getCharacteristic(FiGattAttributes.fiProxySvcNotifyChr)
        } ?: return false

        // Optional services.
        gatt.getService(FiGattAttributes.fiBaseNeedsConfigSvc)?.let {
            val notif = it.getCharacteristic(FiGattAttributes.fiBaseNeedsConfigNotifyChr)
            val ctrl = it.getCharacteristic(FiGattAttributes.fiBaseNeedsConfigCtrlPointChr)
            val setWifiCreds = it.getCharacteristic(FiGattAttributes.fiBaseNeedsConfigSetWifiCredsChr)
            // The wifi configuration is set only when all three characteristics exist together.
            if (notif != null && ctrl != null && setWifiCreds != null) {
                _wifiConfigurationCharacteristics = WifiConfigurationCharacteristics(notif, ctrl, setWifiCreds)
            }

            credentialPackHashCharacteristic = it.getCharacteristic(FiGattAttributes.fiBaseNeedsConfigCredentialPackHashChr)
            writeCredentialPackCharacteristic = it.getCharacteristic(FiGattAttributes.fiBaseNeedsConfigWriteCredentialPackChr)
        }

        return true
    }

    /**
     * Rebuilt on every access; nulls are dropped, so a missing proxy notify or absent wifi
     * configuration simply shrinks the list.
     */
    override val notificationCharacteristics: List<BluetoothGattCharacteristic> get() =
        listOfNotNull(
            proxyNotificationCharacteristic,
            fiNotifyCharacteristic,
            wifiConfigurationCharacteristics?.notification,
        )

    override fun onDisconnected() {
        // Any caller still in waitUntilAttached gets an exception, and later calls see no
        // connection.
        setAttachedAndThrowForPreviousAwaiter(null)
    }

    /**
     * Installing the deferred before interrogation lets an attach notification arriving during
     * interrogation be recorded, and fails any awaiter left from a previous connection.
     */
    override suspend fun connectAndInterrogate(): DeviceInfo {
        // Fresh deferred for awaiting attachment during this connection
        setAttachedAndThrowForPreviousAwaiter(CompletableDeferred())
        return super.connectAndInterrogate()
    }

    private suspend fun readChargeStateCharacteristic(): Set<ModuleChargeStateFlag> {
        val result = readCharacteristicSuspend(chargeStateCharacteristic).value!!
        // The flags are in the second byte; a shorter value is logged and treated as no flags.
        return if (result.size < 2) {
            FiLogger.w(TAG, "Invalid value for charge state characteristic: ${GattUtils.bytesToHex(result)}")
            emptySet()
        } else {
            // The flags come from the second byte; e.g. bytes [00, 05] give toValues(5). toInt
            // sign-extends, so a byte 0x80 becomes -128.
            ModuleChargeStateFlag.toValues(result[1].toInt())
        }
    }

    /**
     * Grows with each addLocations call and is emptied only by clearPendingLocationsReports.
     */
    var pendingLocationsReports: List<LocationReportInput> = emptyList()
        private set

    // Writes the most recent pending location report to the set-location characteristic.
    suspend fun updateLocation() {
        // An empty queue returns without writing anything.
        val reportToSend = pendingLocationsReports.maxByOrNull { it.date } ?: return
        // Degrees are scaled by 10^7, e.g. 37.1234567 becomes 371234567; 180 degrees gives 1.8e9,
        // still inside Int range.
        val coordinateMultiplier = 10_000_000
        // Sixteen bytes hold four little-endian 4-byte ints: latitude, longitude, altitude in
        // hundredths (0 when missing) and horizontal accuracy in hundredths; 12.345 becomes 1234,
        // as toInt truncates, and toUInt turns a negative accuracy into 0.
        val locationData = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putInt((reportToSend.position.latitude * coordinateMultiplier).toInt())
            .putInt((reportToSend.position.longitude * coordinateMultiplier).toInt())
            .putInt(((reportToSend.altitude.value ?: 0.0) * 100).toInt())
            .putInt((reportToSend.horizontalAccuracy * 100).toUInt().toInt())
            .array()
        writeCharacteristicSuspend(setLocationCharacteristic, locationData)
    }

    fun addLocations(locations: List<LocationReportInput>) {
        if (locations.isNotEmpty()) {
            pendingLocationsReports = pendingLocationsReports + locations
            // Each non-empty batch launches a write in this manager's scope of the newest report
            // in the whole queue, which may be an earlier one.
            launch {
                updateLocation()
            }
        }
    }

    fun clearPendingLocationsReports() {
        // A write already launched but not yet run will then find the queue empty and send
        // nothing.
        pendingLocationsReports = emptyList()
    }
}
