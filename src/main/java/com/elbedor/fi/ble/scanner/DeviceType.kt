/*
 * Two kinds of scanned peripheral, each mapped onto one structured-log peripheral type.
 */
package com.elbedor.fi.ble.scanner

import unnamed.StructuredLogs

enum class DeviceType {
    MODULE, BASE;

    fun toPeripheralType(): StructuredLogs.PeripheralType = when (this) {
        MODULE -> StructuredLogs.PeripheralType.module
        BASE -> StructuredLogs.PeripheralType.base
    }
}
