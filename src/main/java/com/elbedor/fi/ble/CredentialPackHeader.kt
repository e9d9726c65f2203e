/*
 * Encodes a credential pack chunk header as two little-endian bytes, with the offset in the low
 * bits and an end-of-file flag in the top bit.
 */
package com.elbedor.fi.ble

import java.nio.ByteBuffer
import java.nio.ByteOrder

data class CredentialPackHeader(
    val offset: Int,
    val eof: Boolean,
) {
    companion object {
        const val SIZE = 2
    }

    fun toBytes(): ByteArray {
        val bytes = ByteArray(SIZE)
        // For example, offset 5 with eof true gives 0x8005, written as bytes 05 80; offsets of
        // 32768 or more reach the flag bit.
        val representation = (if (eof) 1 shl 15 else 0) or offset
        ByteBuffer.wrap(bytes)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(representation.toShort())

        return bytes
    }
}
