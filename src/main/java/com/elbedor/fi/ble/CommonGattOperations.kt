package com.elbedor.fi.ble

import com.elbedor.fi.log.FiLogger
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.min
import unnamed.StructuredLogs

/**
 * Common GATT operation implementations, such as writing credential packs
 */
data class CommonGattOperations(
    val manager: FiManager
) {
    companion object {
        val TAG = CommonGattOperations::class.java.simpleName
        /**
         * Caps each write even when the negotiated MTU is larger.
         */
        const val MAX_WRITE_CREDENTIAL_PACK_CHR_SIZE = 200
    }

    /**
     * Writes the specified [data] to the device's credential pack BLE endpoint. Writes the attributes
     * in order starting with the lowest byte.
     */
    suspend fun writeCredentialPackToDevice(hash: String, data: ByteBuffer) {
        val characteristic = manager.writeCredentialPackCharacteristic
        // Devices without the credential pack characteristic get nothing written, and the call
        // returns normally.
        if (characteristic == null) {
            FiLogger.w(TAG, "Called writeCredentialPackToDevice(), but device doesn't support credential pack protocol")
            return
        }

        (data as Buffer).rewind()

        // Captured before the loop consumes the buffer, so the final log reports the full size.
        val currentDataSize = data.remaining()

        // Get the max packet chunk size we can send at once
        val write = CredentialPackPacket.chunkSizeForTransmissionLimit(
            min(manager.effectiveMtu, MAX_WRITE_CREDENTIAL_PACK_CHR_SIZE)
        )

        // Loop through packet chunking until all data is written to the device
        do {
            // Check if we are dealing with the last packet chunk
            val isLastChunk = data.remaining() <= write

            // With write = 180 and 400 bytes, chunks go at offsets 0, 180 and 360 with sizes 180,
            // 180 and 40. An empty buffer still sends one empty last chunk.
            val size = min(write, data.remaining())
            val tmpBufferWithCrc = ByteArray(size)

            // Read up to the desired size number of bytes from the buffer
            val offset = data.position()
            // The offset was read before this get advances the position, so the header holds the
            // chunk's start.
            data.get(tmpBufferWithCrc)

            val credentialPackPacket = CredentialPackPacket(
                header = CredentialPackHeader(
                    offset,
                    isLastChunk
                ),
                payload = tmpBufferWithCrc
            )

            val bytes = credentialPackPacket.toBytes()

            // Write the bytes to the device
            manager.writeCharacteristicSuspend(characteristic, bytes)
        } while (!isLastChunk)

        FiLogger.i(
            TAG,
            "Wrote credential pack to ${manager.deviceType} ${manager.getInfo()?.serialNumber} ($currentDataSize bytes)",
            StructuredLogs.WriteCredentialPackCharacteristicSuccess(manager.getPeripheralInfo(), hash)
        )
    }
}
