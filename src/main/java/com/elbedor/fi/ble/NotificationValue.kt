/*
 * Holds a UUID together with a raw byte array value.
 */
package com.elbedor.fi.ble

import java.util.UUID

data class NotificationValue(
    val uuid: UUID,
    val value: ByteArray
)
