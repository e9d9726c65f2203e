/*
 * Parses a little-endian notification: the first unsigned byte selects a NotifyType, and READY (0)
 * then reads an unsigned 32-bit request id into a ProxyRequestReadyNotification.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.extensions.getUnsignedByte
import com.elbedor.fi.extensions.getUnsignedInt
import java.nio.ByteBuffer
import java.nio.ByteOrder

sealed class ProxyNotification {

    companion object {

        fun fromBytes(bytes: ByteArray): ProxyNotification? {

            val buffer = ByteBuffer.wrap(bytes).apply { order(ByteOrder.LITTLE_ENDIAN) }

            return when (NotifyType.fromValue(buffer.getUnsignedByte())) {

                NotifyType.READY -> ProxyRequestReadyNotification(
                    requestId = buffer.getUnsignedInt().toInt()
                )

                // A type byte with no matching NotifyType yields null rather than throwing.
                null -> null
            }
        }
    }

    enum class NotifyType(val value: Int) {

        READY(0x00),;

        companion object {

            fun fromValue(value: Int) = values().firstOrNull { it.value == value }
        }
    }
}
