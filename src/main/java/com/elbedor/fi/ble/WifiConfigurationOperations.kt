/*
 * Configures Wi-Fi on a BLE device over GATT, either by sending credentials and waiting for the
 * outcome or by running an access-point scan. Both public operations run inside
 * deviceManager.withDevice for the stored serial number and device type. Each writes a one-byte
 * command to the control-point characteristic and then reads parsed notifications through a shared
 * helper until a per-operation callback returns false. The helper only passes on notifications
 * from fiBaseNeedsConfigNotifyChr and always cancels the subscription when it exits.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.gen.FiGattAttributes
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.log.FiLogger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import unnamed.StructuredLogs

open class WifiConfigurationOperations(
    val deviceManager: BleDeviceManager,
    val serialNumber: String,
    val deviceType: DeviceType
) {

    /**
     * Each value is sent as a single byte, so WIFI_START_SCAN goes out as 0x01 and WIFI_CONNECT as
     * 0x02.
     */
    protected enum class ControlPointCommand(val value: Int) {
        WIFI_START_SCAN(1),
        WIFI_CONNECT(2)
    }

    companion object {
        /**
         * This limit covers the scan's whole notification wait; when it runs out, wifiScan still
         * returns the access points gathered so far.
         */
        const val WIFI_SCAN_TIMEOUT_MS = 15000L
        val TAG = "WifiConfigurationOperations"
    }

    suspend fun connectToWifi(ssid: String, password: String) {
        FiLogger.i(TAG, "connectToWifi()")
        deviceManager.withDevice(serialNumber, deviceType) { device ->
            FiLogger.i(TAG, "Connecting to wifi with device $device")
            // Write the wifi credentials to the device
            val setWifiChar = device.wifiConfigurationCharacteristics?.setWifi
            // SSID comes before password in the list, so the order of the encoded fields follows
            // that order.
            val dataToWrite = GattUtils.nullDelimitedStrings(listOf(ssid, password))
            device.writeCharacteristicSuspend(setWifiChar, dataToWrite)
            FiLogger.i(TAG, "Wrote wifi characteristic")

            // The connect command is issued only after the credential write has suspended to
            // completion, so the credentials are already written when it goes out.
            issueControlPointCommand(device, ControlPointCommand.WIFI_CONNECT)

            // There is no timeout here, so this returns only after a connected notification (a
            // disconnected one throws) or when the subscription ends.
            openNotificationsSubscription(device) { notification ->
                when (notification) {
                    is WifiConnectedNotification -> {
                        // Returning false below breaks the helper's loop, so connectToWifi returns
                        // normally.
                        FiLogger.i(
                            TAG, "Successfully connected to wifi: $ssid",
                            StructuredLogs.WifiConnectSuccess(peripheralInfo = device.getPeripheralInfo())
                        )
                        // Stop listening for notifications, as wifi is now configured
                        false
                    }
                    is WifiDisconnectedNotification -> {
                        // A null reasonCode is logged as -99.0; the throw below leaves withDevice
                        // and the helper's finally still cancels the subscription.
                        FiLogger.e(
                            TAG,
                            "Error connecting to wifi: $ssid",
                            null,
                            StructuredLogs.WifiAuthError(
                                authCode = (notification.reasonCode ?: -99).toDouble(),
                                peripheralInfo = device.getPeripheralInfo()
                            )
                        )

                        // Stop listening for notifications, as this is an error state
                        throw Exception("Error connecting to wifi: $ssid")
                    }
                    else -> {
                        // Any other parsed notification type is logged and skipped without ending
                        // the wait.
                        FiLogger.i(TAG, "Received unexpected notification: $notification")
                        // Keep waiting for more notifications
                        true
                    }
                }
            }
        }
    }

    suspend fun wifiScan(): List<GattUtils.WifiAPInformation> {
        FiLogger.i(TAG, "wifiScan()")
        return deviceManager.withDevice(serialNumber, deviceType) { device ->
            FiLogger.i(
                TAG, "Starting wifi scan",
                StructuredLogs.StartingWifiScan(peripheralInfo = device.getPeripheralInfo())
            )
            issueControlPointCommand(device, ControlPointCommand.WIFI_START_SCAN)

            val wifiAPs = mutableListOf<GattUtils.WifiAPInformation>()
            // Lets the result log tell a scan ended by EndWifiAPsNotification apart from one cut
            // off by the timeout.
            var didTimeout = false

            // The list lives outside withTimeout, so results collected before a timeout survive
            // the cancellation.
            try {
                // On expiry, withTimeout cancels the collection inside the helper, whose finally
                // then cancels the subscription before the exception is caught below.
                withTimeout(WIFI_SCAN_TIMEOUT_MS) {

                    openNotificationsSubscription(device) { notification ->
                        when (notification) {
                            is WifiAPNotification -> {
                                // Access points are appended in arrival order, and duplicates are
                                // not filtered out.
                                wifiAPs.add(notification.apInformation)
                                true
                            }
                            is EndWifiAPsNotification -> {
                                // The end marker stops listening without adding anything to the
                                // list.
                                false
                            }
                            else -> {
                                FiLogger.i(TAG, "Received unexpected notification: $notification")
                                // Keep waiting for more notifications
                                true
                            }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // A timeout is recorded rather than rethrown, so a scan that runs too long still
                // counts as a result.
                didTimeout = true
            }

            // Each access point becomes a log record, with rssi widened to Double and authMode
            // mapped to its structured-log enum.
            val wifiResults = wifiAPs.map { ap ->
                StructuredLogs.WifiScanResult(
                    ssid = ap.ssid,
                    rssi = ap.rssi.toDouble(),
                    authMode = ap.authMode.toStructuredLogEnum()
                )
            }

            FiLogger.i(
                TAG, "Network scan complete, got ${wifiAPs.size} results", StructuredLogs.WifiScanResults(
                    wifiResults,
                    peripheralInfo = device.getPeripheralInfo(),
                    fromTimeout = didTimeout
                )
            )
            // The list is empty if the end marker or the timeout arrived before any access point.
            wifiAPs
        }
    }

    /**
     * Returns when shouldContinue gives false, when the subscription runs out, or when the
     * callback or the surrounding coroutine throws.
     */
    private suspend fun openNotificationsSubscription(
        device: FiManager,
        shouldContinue: suspend (notification: WifiNotification) -> Boolean
    ) {
        val baseNotificationsSubscription = device.openNotificationsSubscription()
        try {
            var continueListening = true
            for (baseNotification in baseNotificationsSubscription) {
                FiLogger.i(TAG, "Got base notification: $baseNotification")
                // Notifications from any other characteristic UUID are skipped and never reach the
                // callback.
                if (baseNotification.uuid == FiGattAttributes.fiBaseNeedsConfigNotifyChr) {
                    // A payload that fails to parse is logged as hex and turned into null, so one
                    // bad notification does not end listening.
                    val notification = try {
                        GattUtils.parseBaseNotification(baseNotification.value)
                    } catch (e: Exception) {
                        // Log the error with hex data for debugging
                        val hexData = GattUtils.bytesToHex(baseNotification.value)
                        FiLogger.w(
                            TAG,
                            "Failed to parse base notification: ${e.message} - Hex: $hexData"
                        )
                        null
                    }

                    // Notifications that could not be parsed are skipped
                    if (notification != null) {
                        FiLogger.i(TAG, "Parsed base notification: $notification")
                        continueListening = shouldContinue(notification)
                        if (!continueListening) {
                            break // Stop listening if the callback indicates so
                        }
                    }
                }
            }
        } finally {
            // This runs on every exit path, whether a break, an exception from the callback or a
            // timeout cancellation.
            baseNotificationsSubscription.cancel()
        }
    }

    private suspend fun issueControlPointCommand(
        device: FiManager,
        command: ControlPointCommand
    ) {
        val controlPointChr = device.wifiConfigurationCharacteristics?.controlPoint
        // The command's Int is narrowed with toByte and written as a one-byte array.
        device.writeCharacteristicSuspend(controlPointChr, byteArrayOf(command.value.toByte()))
        FiLogger.i(TAG, "Issued control point command $command")
    }
}
