/*
 * Reads and writes unsigned values on a ByteBuffer by widening and masking, and copies a buffer
 * out as a byte array.
 */
package com.elbedor.fi.extensions

import java.nio.ByteBuffer

/**
 * Masking after widening drops sign extension, so a stored 0xFF reads as 255 rather than -1.
 */
fun ByteBuffer.getUnsignedByte(): Int = get().toInt() and 0xFF
fun ByteBuffer.getUnsignedShort(): Int = getShort().toInt() and 0xFFFF
fun ByteBuffer.getUnsignedInt(): Long = getInt().toLong() and 0xFFFFFFFF

fun ByteBuffer.putUnsignedByte(byte: Byte): ByteBuffer = put((byte.toInt() and 0xFF).toByte())
fun ByteBuffer.putUnsignedShort(short: Short): ByteBuffer = putShort((short.toInt() and 0xFFFF).toShort())
fun ByteBuffer.putUnsignedInt(int: Int): ByteBuffer = putInt((int.toLong() and 0xFFFFFFFF).toInt())

/**
 * With a backing array, the whole array is returned regardless of position and limit. Otherwise
 * the buffer is rewound, which moves its position, and copied up to its limit.
 */
fun ByteBuffer.toArray(): ByteArray =
    if (hasArray()) {
        array()
    } else {
        rewind()
        val bytes = ByteArray(remaining())
        get(bytes)
        bytes
    }
