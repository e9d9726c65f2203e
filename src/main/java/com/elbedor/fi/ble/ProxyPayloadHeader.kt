/*
 * Packs a 16-bit little-endian header: bits 0–10 carry the sequence number, bits 11–14 the request
 * id and bit 15 the eof flag.
 */
package com.elbedor.fi.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class ProxyPayloadHeader(
    val sequenceNumber: Int,
    val requestId: Int,
    val eof: Boolean
) {

    companion object {

        const val SIZE: Int = 2

        fun fromBytes(bytes: ByteArray): ProxyPayloadHeader {

            val mask = bytes.count()
            val endiannessMask = 0xffff
            val mtuMask = 0x7ff
            val requestIdMask = 0x7800
            val eofMask = 0x8000

            // Masking with 0xffff undoes sign extension, so a short such as 0x9005 stays positive
            // before its fields are split.
            val value = ByteBuffer.wrap(bytes).apply { order(ByteOrder.LITTLE_ENDIAN) }
                .short.toInt() and endiannessMask

            return ProxyPayloadHeader(
                sequenceNumber = value and mtuMask,
                requestId = (value and requestIdMask) shr 11,
                eof = ((value and eofMask) shr 15) != 0
            )
        }
    }

    fun toBytes(): ByteArray {

        val buffer = ByteArray(SIZE)

        // Example: sequence 5, request 2 and eof true give 0x9005, written as bytes 05 90.
        val value = sequenceNumber or (requestId shl 11) or ((if (eof) 1 else 0) shl 15)
        ByteBuffer.wrap(buffer).apply { order(ByteOrder.LITTLE_ENDIAN) }.putShort(value.toShort())

        return buffer
    }
}
