/*
 * Reports a failed BLE operation with its numeric status, and the message appends a readable name
 * looked up from a fixed code table.
 */
package com.elbedor.fi.ble

class RequestFailedException(val operation: String, val status: Int) :
    Exception("BLE request $operation failed with status $status (${readableStatus(status)})") {

    companion object {

        /**
         * Negative and positive status codes share one lookup map.
         */
        private val statusMap = mapOf(
            -100 to "REASON_BLUETOOTH_DISABLED",
            -1 to "REASON_DEVICE_DISCONNECTED",
            -2 to "REASON_DEVICE_NOT_SUPPORTED",
            -3 to "REASON_NULL_ATTRIBUTE",
            -4 to "REASON_REQUEST_FAILED",
            -5 to "REASON_TIMEOUT",
            -6 to "REASON_VALIDATION",
            5 to "GATT_INSUFFICIENT_AUTHENTICATION",
            15 to "GATT_INSUFFICIENT_ENCRYPTION",
            7 to "GATT_INVALID_OFFSET",
            13 to "GATT_INVALID_ATTRIBUTE_LENGTH",
            6 to "GATT_REQUEST_NOT_SUPPORTED",
            257 to "GATT_FAILURE",
            2 to "GATT_READ_NOT_PERMITTED",
            3 to "GATT_WRITE_NOT_PERMITTED",
        )

        /**
         * Codes missing from the table, such as 8, render as unknown, so building the message
         * cannot fail on lookup.
         */
        fun readableStatus(status: Int): String = statusMap[status] ?: "unknown"
    }
}
