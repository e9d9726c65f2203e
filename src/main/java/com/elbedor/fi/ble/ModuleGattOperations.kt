/*
 * Drives one Bluetooth module through its GATT characteristics via the manager: attaching, setting
 * its clock and LED, and relaying requests that the module sends to the GraphQL backend.
 * Notifications flow from processNotifications into handleModuleNotification. A dispatch
 * notification is answered with an ACK that echoes its request ID. A proxy-ready notification
 * starts proxyModuleRequest, which reads the chunked request, submits it with the pending location
 * reports, and writes back a chunked reply. Sequence numbers restart at 0 for each transfer in
 * either direction, and the module's numbers must match exactly.
 */
package com.elbedor.fi.ble

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.ble.gen.FiGattAttributes
import com.elbedor.fi.extensions.getUnsignedByte
import com.elbedor.fi.extensions.getUnsignedInt
import com.elbedor.fi.extensions.getUnsignedShort
import com.elbedor.fi.extensions.putUnsignedInt
import com.elbedor.fi.graphql.SubmitReportsMutation
import com.elbedor.fi.graphql.type.LocationReportInput
import com.elbedor.fi.graphql.type.MobilityReportInput
import com.elbedor.fi.graphql.type.MobilityType
import com.elbedor.fi.log.FiLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.StructuredLogs

/**
 * Every GATT read and write goes through the wrapped manager, and as a data class two instances
 * compare equal when their managers do.
 */
data class ModuleGattOperations(val manager: FiModuleManager) {

    companion object {
        val TAG = "ModuleGattOperations"
        /**
         * The check uses > on sequence numbers counted from 0, so up to 129 packets (0 through
         * 128) are accepted before the read is aborted.
         */
        const val MAX_ALLOWED_PACKETS = 128

        /**
         * Upper bound on the size of each response characteristic write; writeResponse takes the
         * smaller of this and the effective MTU.
         */
        const val FI_PROXY_SVC_MAX_RESPONSE_CHAR_SIZE = 35

        /**
         * First byte of a fiSvcNotifyChr value that selects the dispatch command; any other
         * leading byte is ignored.
         */
        const val NOTIFY_CMD_DISPATCH = 0x01
    }

    private enum class ControlPointCommand(val value: Int) {
        ATTACH(0x01)
    }

    /**
     * The control point takes a one-byte command code, so ATTACH goes out as the single byte 0x01.
     */
    private suspend fun issueControlPointCommand(command: ControlPointCommand) {
        manager.writeCharacteristicSuspend(
            manager.fiControlPointCharacteristic,
            byteArrayOf(command.value.toByte())
        )
    }

    /**
     * Echoes the request ID as 4 little-endian bytes, so 0x01020304 is sent as 04 03 02 01; the
     * buffer is rewound before get so the copy starts at the first written byte.
     */
    private suspend fun sendAck(requestId: Int) {
        val ack = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
        ack.putUnsignedInt(requestId)
        val buff = ByteArray(4)
        ack.position(0)
        ack.get(buff)
        manager.writeCharacteristicSuspend(manager.fiNotifyAckCharacteristic, buff)
    }

    suspend fun attach() {
        // The log line runs only after the attach write has resumed without throwing.
        withContext(Dispatchers.Main) {
            issueControlPointCommand(ControlPointCommand.ATTACH)
            FiLogger.i(TAG, "Attached to module")
        }
    }

    /**
     * Module credential setup logic.
     */
    suspend fun proxyGetterRequests(manager: FiModuleManager, deviceInfo: DeviceInfo) {
        // The module is attached before its credentials are written; a credential failure is
        // logged and not rethrown, so notifyAttached still runs. The manager parameter shadows the
        // class property here.
        attach()
        try {
            DeviceCredentials.updateModuleCredentials(manager, deviceInfo)
        } catch (e: Exception) {
            manager.logError(BleDeviceManager.TAG, "Failed to update module credentials on connect", e)
        }

        manager.notifyAttached()
    }

    suspend fun proxyMotionRequests() = processNotificationsLoop(this)

    suspend fun proxyMomentRequests() = setTimePeriodically(this)

    suspend fun processNotifications() {
        // Cancelling in finally releases the subscription whether the loop ends, throws or the
        // coroutine is cancelled.
        val channel = manager.openNotificationsSubscription()
        try {
            for (notification in channel) {
                handleModuleNotification(notification)
            }
        } finally {
            channel.cancel()
        }
    }

    private suspend fun handleModuleNotification(notification: NotificationValue) {
        // Errors from one notification are logged and swallowed here, so the loop in
        // processNotifications keeps receiving.
        try {
            when (notification.uuid) {
                FiGattAttributes.fiSvcNotifyChr -> {
                    // After the one-byte command, the rest of this little-endian buffer is the
                    // payload that DispatchCommandPayload reads.
                    val buffer = ByteBuffer.wrap(notification.value).order(ByteOrder.LITTLE_ENDIAN)
                    when (buffer.getUnsignedByte().toInt()) {
                        NOTIFY_CMD_DISPATCH -> {
                            val notifyInfo = DispatchCommandPayload.readFromBuffer(buffer)
                            FiLogger.i(TAG, "Got NOTIFY_CMD_DISPATCH, sending ACK. Request ID = ${notifyInfo.requestId}")
                            sendAck(notifyInfo.requestId)
                        }

                    }
                }
                FiGattAttributes.fiProxySvcNotifyChr -> {
                    val resp = ProxyNotification.fromBytes(notification.value)
                    FiLogger.d(TAG, "Got notification from proxy service: $resp")
                    when (resp) {
                        is ProxyRequestReadyNotification -> {
                            // A null getInfo() throws and lands in the outer catch. The snapshot
                            // is sorted oldest first and the queue is cleared before the upload;
                            // if proxying throws, the same snapshot is re-queued through
                            // addLocations.
                            val moduleId = manager.getInfo()!!.serialNumber
                            val pendingLocations = manager.pendingLocationsReports
                                .sortedBy { it.date.time }
                            manager.clearPendingLocationsReports()

                            try {
                                proxyModuleRequest(moduleId, pendingLocations, resp.requestId)
                            } catch (error: Exception) {
                                manager.logError(TAG, "Failed to proxy module request", error)
                                manager.addLocations(pendingLocations)
                            }
                        }
                        else -> {}
                    }
                }
            }
        } catch (error: Exception) {
            manager.logError(TAG, "Error handling module notification", error)
        }
    }

    // Endless sequence 0, 1, 2, ... used for packet sequence numbers
    private fun infiniteIntSequence(): Sequence<Int> {
        // Each call makes a fresh counter from 0, so the request read and the response write each
        // number their packets independently.
        var i = 0
        return generateSequence { i++ }
    }

    /**
     * Each characteristic read yields one packet, which must carry the expected sequence number
     * and the same request ID. Bodies are appended until a packet has eof set, so packets 0, 1 and
     * 2 with eof on 2 give their three bodies joined in order. The bytes are decoded with the
     * platform default charset.
     */
    private suspend fun readEntireRequest(requestId: Int): String {
        val request = ByteArrayOutputStream()

        for (seqNum in infiniteIntSequence()) {
            if (seqNum > MAX_ALLOWED_PACKETS) {
                throw Exception("Exceeded max # of packets, bad behavior from module?")
            }

            // A read that returns no value throws here and aborts the whole request.
            val data = manager.readCharacteristicSuspend(manager.proxyRequestCharacteristic).value!!
            FiLogger.d(TAG, "Reading proxy request, bytes: " + GattUtils.bytesToHex(data))

            val resp = ProxyPayloadPacket.fromBytes(data)
            FiLogger.d(TAG, "Got proxy payload packet: $resp")

            if (resp.header.sequenceNumber != seqNum) {
                throw Exception("Module seq number did not match expected. ${resp.header.sequenceNumber} $seqNum")
            }

            if (resp.header.requestId != requestId) {
                throw Exception("Unexpected request ID! $requestId ${resp.header.requestId}")
            }

            request.write(resp.body)

            if (resp.header.eof) break
        }

        return String(request.toByteArray())
    }

    /**
     * Sends one mobility report stamped with the current time and NO_SIGNIFICANT_CHANGE, along
     * with the locations and the module's raw request text; the response passes through
     * throwIfHasErrors before it is returned.
     */
    private suspend fun makeModuleRequest(moduleId: String, locations: List<LocationReportInput>, requestBody: String): Response<SubmitReportsMutation.Data> =
        withContext(Dispatchers.Default) {
            val movementData = listOf(
                MobilityReportInput(Date(), MobilityType.NO_SIGNIFICANT_CHANGE)
            )

            val reportsMutation = SubmitReportsMutation(moduleId, Input.fromNullable(movementData), Input.fromNullable(locations), moduleRequest = Input.fromNullable(requestBody))

            throwIfHasErrors(Apollo.client.mutate(reportsMutation).await())
        }

    /**
     * Layout is a 2-byte little-endian status followed by the body, so a successful "ok" encodes
     * as C8 00 6F 6B (200 is 0x00C8). The array is sized exactly, so the two puts fill it.
     */
    private fun constructEncodedResponse(responseBody: String, wasFailure: Boolean): ByteArray {
        val bodyBytes = responseBody.toByteArray()
        val encodedResponse = ByteArray(2 + bodyBytes.size)
        val responseBuff = ByteBuffer.wrap(encodedResponse).order(ByteOrder.LITTLE_ENDIAN)

        // uint16_t status_code;
        // uint8_t body[];
        responseBuff.putShort(if (wasFailure) { 500 } else { 200 })
        responseBuff.put(bodyBytes)

        return encodedResponse
    }

    private suspend fun writeResponse(requestId: Int, responseBody: String, wasFailure: Boolean) {
        val encodedResponse = constructEncodedResponse(responseBody, wasFailure)

        // use the smaller of the effective mtu and the max response char size to compute chunk size to pass in
        val fullResponseChunkSize = min(manager.effectiveMtu, FI_PROXY_SVC_MAX_RESPONSE_CHAR_SIZE)
        // For example, an MTU of 23 gives min(23, 35) = 23, which chunkSizeForTransmissionLimit
        // turns into the body size per packet.
        val chunkSize = ProxyPayloadPacket.chunkSizeForTransmissionLimit(fullResponseChunkSize)
        val inStream = ByteArrayInputStream(encodedResponse)

        val buffer = ByteArray(chunkSize)

        // Every chunk but the last fills the buffer. If the encoded size is an exact multiple of
        // chunkSize, the next read returns -1; that counts as last, and 0 until -1 is empty, so an
        // empty eof packet ends the stream.
        for (seqNum in infiniteIntSequence()) {
            val length = inStream.read(buffer)
            val isLast = length < chunkSize
            val header = ProxyPayloadHeader(seqNum, requestId, isLast)
            val chunk = ProxyPayloadPacket(header, buffer.slice(0 until length).toByteArray())

            manager.writeCharacteristicSuspend(manager.proxyResponseCharacteristic, chunk.toBytes())

            if (isLast) break
        }
    }

    /**
     * The module always gets a reply: 200 with the backend's body, or 500 with an empty body when
     * the backend call fails. Only then does a disconnect happen, if the backend asked for one,
     * and any backend failure is rethrown last so handleModuleNotification re-queues the
     * locations.
     */
    suspend fun proxyModuleRequest(moduleId: String, locations: List<LocationReportInput>, requestId: Int) {
        FiLogger.i(TAG, "Proxying module request with request ID: $requestId", StructuredLogs.BleOperation(manager.getPeripheralInfo(), StructuredLogs.OperationType.proxyRequest))

        val requestBody = readEntireRequest(requestId)
        FiLogger.d(TAG, "Entire request from module: $requestBody")

        var shouldDisconnect = false
        // shouldDisconnect can only become true when the backend call succeeds; on failure the
        // pair is an empty body and the caught exception.
        val (responseBody, failure) = try {
            val response = makeModuleRequest(moduleId, locations, requestBody)
            val responseBody = response.data?.submitReports?.moduleResponse ?: ""
            FiLogger.d(TAG, "Proxied request and got response for module: $responseBody")

            shouldDisconnect = response.data?.submitReports?.shouldDisconnectFromModule == true
            responseBody to null
        } catch (error: Exception) {
            "" to error
        }

        // we should write a response regardless
        writeResponse(requestId, responseBody, failure != null)

        // A disconnect error is logged rather than thrown, so it cannot hide a backend failure
        // rethrown below.
        if (shouldDisconnect) {
            try {
                manager.disconnectSuspend()
            } catch (error: Exception) {
                FiLogger.e(TAG, "Unable to perform base handoff for $moduleId", error)
            }
        }

        if (failure != null) {
            throw failure
        }

        FiLogger.d(TAG, "Finished proxying request")
    }

    suspend fun setTime() {
        // Writes the current epoch milliseconds as 8 little-endian bytes.
        val setTime = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
        val buff = ByteArray(8)
        val time = System.currentTimeMillis()
        FiLogger.i(TAG, "Setting time on module to timestamp: $time", StructuredLogs.BleOperation(manager.getPeripheralInfo(), StructuredLogs.OperationType.setTimeOnModule))
        setTime.putLong(time)
        setTime.position(0)
        setTime.get(buff)
        manager.writeCharacteristicSuspend(manager.setTimeCharacteristic, buff)
    }

    /**
     * Only the lowest 8 bits of ledColorCode are sent, because of toByte.
     */
    suspend fun setLed(ledColorCode: Int) {
        FiLogger.i(TAG, "Setting led color of ${manager.address} to $ledColorCode", StructuredLogs.BleOperation(manager.getPeripheralInfo(), StructuredLogs.OperationType.setModuleLed))
        manager.writeCharacteristicSuspend(manager.fiSetLedCharacteristic, byteArrayOf(ledColorCode.toByte()))
    }

    suspend fun testGPS() {
        // Writes the single byte 0x01 to the start-pending-report characteristic.
        manager.writeCharacteristicSuspend(manager.fiStartPendingReportCharacteristic, byteArrayOf(0x01))
    }

    private data class DispatchCommandPayload(
        val requestId: Int,
        val pendingRecords: Int
    ) {
        companion object {

            /**
             * Reading starts after the command byte, taking a 4-byte unsigned request ID and then
             * a 2-byte unsigned pending record count in argument order. Kotlin's assert only
             * checks when JVM assertions are enabled.
             */
            fun readFromBuffer(buffer: ByteBuffer) = DispatchCommandPayload(
                assert(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    "Buffer order must be little endian"
                }.let {
                    buffer.getUnsignedInt().toInt()
                }, buffer.getUnsignedShort()
            )

        }
    }

}
