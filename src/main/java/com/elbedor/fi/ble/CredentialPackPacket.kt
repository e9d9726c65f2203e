/*
 * Frames a packet as its serialized header followed by the payload, and sizes payload chunks so
 * that header and chunk together fit a transmission limit.
 */
package com.elbedor.fi.ble

import java.nio.ByteBuffer

data class CredentialPackPacket(
    val header: CredentialPackHeader,
    val payload: ByteArray
) {
    fun toBytes(): ByteArray {
        val headerBytes = header.toBytes()
        // The header takes two bytes ahead of the payload
        val buffer = ByteArray(payload.size + 2)
        ByteBuffer.wrap(buffer).apply {
            // Relative puts advance the position, so the payload lands right after the header
            // bytes.
            put(headerBytes)
            put(payload)
        }
        return buffer
    }

    companion object {
        /**
         * Subtracts the two header bytes, so a limit of 20 leaves 18 payload bytes.
         */
        fun chunkSizeForTransmissionLimit(transmissionLimit: Int) = transmissionLimit - 2
    }
}
