/*
 * Talks to a base device over BLE. Service discovery calls areRequiredServicesSupported, which
 * looks up the needs-configuration service and the base service and stores their characteristics
 * in fields. readDeviceInfo, setLocation and performConnectOperations then read or write those
 * fields through the suspend helpers inherited from FiManager. Discovery must therefore finish
 * before any read or write, because until then every characteristic field here is null.
 */
package com.elbedor.fi.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import com.elbedor.fi.ble.gen.FiGattAttributes
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.utils.Utils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.channels.BroadcastChannel

import unnamed.StructuredLogs

class FiBaseManager(
    context: Context,
    address: String,
    coroutineContext: CoroutineContext,
    publishConnectionChangesTo: BroadcastChannel<Unit>
) : FiManager(context, address, coroutineContext, publishConnectionChangesTo) {

    override val peripheralType: StructuredLogs.PeripheralType
        get() = StructuredLogs.PeripheralType.base
    override val deviceType: DeviceType
        get() = DeviceType.BASE
    /**
     * listOfNotNull returns an empty list while wifiConfigurationCharacteristics is null, so no
     * notification characteristic is reported in that case.
     */
    override val notificationCharacteristics: List<BluetoothGattCharacteristic>
        get() = listOfNotNull(wifiConfigurationCharacteristics?.notification)

    /**
     * Filled during discovery and left null when the device lacks it, in which case readDeviceInfo
     * skips the diagnostic read.
     */
    var genericDiagnosticCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * These stay null when the characteristic is missing, because discovery only checks that the
     * services exist, not these characteristics.
     */
    var setLedCharacteristic: BluetoothGattCharacteristic? = null
    var statusCharacteristic: BluetoothGattCharacteristic? = null
    var setLocationCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * The reads run one after another in argument order. The !! operators make a null string
     * throw, so the call fails as a whole instead of returning partial info.
     */
    override suspend fun readDeviceInfo(): DeviceInfo {
        val deviceInfo = BaseDeviceInfo(
            serialNumber = readCharacteristicSuspend(serialNumberCharacteristic).getStringValue(0)!!,
            firmwareRevision = readCharacteristicSuspend(firmwareRevisionCharacteristic).getStringValue(0)!!,
            status = readStatusCharacteristic(),
            credentialHash = readCredentialPackHash(),
        )

        // The diagnostic characteristic is optional; a failed read is only logged.
        genericDiagnosticCharacteristic?.let { characteristic ->
            try {
                readCharacteristicSuspend(characteristic).let {
                    // A null value is logged as an empty string rather than being skipped.
                    FiLogger.i(
                        TAG,
                        "Read base diagnostic data",
                        StructuredLogs.ReadBaseDiagnostic(
                            peripheralInfo = deviceInfo.toPeripheralInfo(address),
                            data = it.value?.let { value -> GattUtils.bytesToHex(value, false) } ?: ""
                        )
                    )
                }
            } catch (e: Exception) {
                // The error is only logged, and the device info read above is still returned.
                logError(TAG, "Error reading base diagnostic characteristic")
            }
        }

        return deviceInfo
    }

    /**
     * Returns false only when a whole service is missing. If the second service is absent, the
     * fields already set from the first service keep their values.
     */
    override fun areRequiredServicesSupported(gatt: BluetoothGatt): Boolean {
        (gatt.getService(FiGattAttributes.fiBaseNeedsConfigSvc) ?: return false).run {
            val notifyChar = getCharacteristic(FiGattAttributes.fiBaseNeedsConfigNotifyChr)
            val ctrlPointChar =
                getCharacteristic(FiGattAttributes.fiBaseNeedsConfigCtrlPointChr)
            setLocationCharacteristic =
                getCharacteristic(FiGattAttributes.fiBaseNeedsConfigSetLocationChr)
            val setWifiChar = getCharacteristic(FiGattAttributes.fiBaseNeedsConfigSetWifiCredsChr)
            statusCharacteristic = getCharacteristic(FiGattAttributes.fiBaseNeedsConfigStatusChr)

            // The Wi-Fi group is built only when all three characteristics exist. Otherwise any
            // earlier value is left unchanged.
            if (notifyChar != null && ctrlPointChar != null && setWifiChar != null) {
                _wifiConfigurationCharacteristics = WifiConfigurationCharacteristics(
                    notifyChar,
                    ctrlPointChar,
                    setWifiChar
                )
            }

            credentialPackHashCharacteristic =
                getCharacteristic(FiGattAttributes.fiBaseNeedsConfigCredentialPackHashChr)
            writeCredentialPackCharacteristic =
                getCharacteristic(FiGattAttributes.fiBaseNeedsConfigWriteCredentialPackChr)

            genericDiagnosticCharacteristic =
                getCharacteristic(FiGattAttributes.fiBaseNeedsConfigGenericDiagnosticChr)
        }

        (gatt.getService(FiGattAttributes.fiBaseSvc) ?: return false).run {
            setLedCharacteristic = getCharacteristic(FiGattAttributes.fiBaseSvcSetLedChr)
        }

        return true
    }

    /**
     * Only the first byte is decoded; later bytes are ignored. For example, data [0x05, 0x01]
     * passes 5 to enabledValues. Byte.toInt sign-extends, so 0x80 becomes -128. A null value
     * throws via !!, and an empty value gives an empty set.
     */
    private suspend fun readStatusCharacteristic(): Set<BaseNeedsConfigurationFlag> {
        val data = readCharacteristicSuspend(statusCharacteristic).value!!

        return if (data.isNotEmpty()) BaseNeedsConfigurationFlag.enabledValues(data[0].toInt())
        else {
            FiLogger.w(
                TAG,
                "Invalid value for status characteristic: " + GattUtils.bytesToHex(data)
            )
            setOf()
        }
    }

    suspend fun setLocation(latitude: String, longitude: String, accuracy: String? = null) {
        FiLogger.i(
            TAG,
            "Writing location characteristic",
            StructuredLogs.BleOperation(getPeripheralInfo(), StructuredLogs.OperationType.setBaseLocation)
        )
        // The values go in the order latitude, longitude, accuracy. A missing accuracy is sent as
        // an empty string so that it still takes the third position.
        val output = GattUtils.nullDelimitedStrings(listOf(latitude, longitude, accuracy ?: ""))
        writeCharacteristicSuspend(setLocationCharacteristic, output)
        FiLogger.i(TAG, "Finished writing location characteristic")
    }

    /**
     * Base connection post-setup logic.
     */
    suspend fun performConnectOperations(deviceInfo: DeviceInfo, reason: BaseConnectionReason) {
        // Backfill runs only when the reason requires it and a last known location exists. It
        // passes no accuracy.
        if (reason.needsLocationBackfill) {
            Utils.getLastLocation()?.let { loc ->
                FiLogger.i(
                    BleDeviceManager.TAG,
                    "Automatically setting location of base ${deviceInfo.serialNumber} to (${loc.latitude}, ${loc.longitude})"
                )
                setLocation(loc.latitude.toString(), loc.longitude.toString())
            }
        }

        // This runs after the location step, so if setLocation throws, the credential write never
        // happens.
        reason.credentialUpdate?.let { update ->
            FiLogger.i(BleDeviceManager.TAG, "Determined that base ${deviceInfo.serialNumber} needs a credential update to hash: ${update.hash}")
            // A new CommonGattOperations is created around this manager for each update, and it is
            // given the target hash and the encrypted credentials.
            CommonGattOperations(this).writeCredentialPackToDevice(update.hash, update.encryptedCredentials)
        }
    }
}
