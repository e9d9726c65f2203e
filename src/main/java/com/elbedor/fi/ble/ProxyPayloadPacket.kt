/*
 * Frames a packet as a two-byte ProxyPayloadHeader followed by the body;
 * chunkSizeForTransmissionLimit leaves room for that header, so a limit of 20 allows 18 body
 * bytes.
 */
package com.elbedor.fi.ble

import java.nio.ByteBuffer

data class ProxyPayloadPacket(
    val header: ProxyPayloadHeader,
    val body: ByteArray
) {

    companion object {

        fun chunkSizeForTransmissionLimit(transmissionLimit: Int) =
            transmissionLimit - ProxyPayloadHeader.SIZE

        fun fromBytes(bytes: ByteArray): ProxyPayloadPacket {

            val buffer = ByteBuffer.wrap(bytes)

            // Input shorter than two bytes makes this get throw BufferUnderflowException.
            val headerBytes = ByteArray(ProxyPayloadHeader.SIZE).apply { buffer.get(this) }
            val header = ProxyPayloadHeader.fromBytes(headerBytes)

            // All bytes after the header form the body, which may be empty.
            val body = ByteArray(buffer.remaining()).apply { buffer.get(this) }

            return ProxyPayloadPacket(
                header = header,
                body = body
            )
        }
    }

    fun toBytes(): ByteArray {

        val buffer = ByteArray(ProxyPayloadHeader.SIZE + body.count())
        ByteBuffer.wrap(buffer).apply {

            put(header.toBytes())
            put(body)
        }
        return buffer
    }
}
