package com.elbedor.fi.ble

sealed class WifiNotification {

    /**
     * Types of WiFiStatus notifications sent by the WiFi peripheral.
     */
    enum class NotifyType(val value: Int) {
        WIFI_AP(0x01),
        END_WIFI_APS(0x02),
        WIFI_CONNECTED(0x03),
        WIFI_DISCONNECTED(0x04),
        WIFI_SCAN_FAILED(0x07);

        companion object {
            /**
             * Unlisted codes, such as 0x05 or 0x06, return null rather than throwing.
             */
            fun fromValue(value: Int) = values().firstOrNull { it.value == value }
        }
    }
}
