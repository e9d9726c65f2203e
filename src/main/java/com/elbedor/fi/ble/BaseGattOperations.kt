/*
 * Adds location and module LED writes for one base to the inherited Wi-Fi configuration
 * operations. Each call runs through deviceManager.withDevice for baseId with type BASE, and the
 * device it yields is treated as a FiBaseManager.
 */
package com.elbedor.fi.ble

import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.log.FiLogger
import unnamed.StructuredLogs

class BaseGattOperations(deviceManager: BleDeviceManager, val baseId: String): WifiConfigurationOperations(deviceManager, baseId, DeviceType.BASE) {
    companion object {
        val TAG = BaseGattOperations::class.java.simpleName
    }

    suspend fun setLocation(latitude: String, longitude: String, accuracy: String? = null) {
        FiLogger.i(TAG, "setLocation()")

        // The hard cast requires the device to be a FiBaseManager, and any other type throws
        // ClassCastException.
        deviceManager.withDevice(baseId, DeviceType.BASE) { device ->
            (device as FiBaseManager).setLocation(latitude, longitude, accuracy)
        }
    }

    suspend fun setModuleLed(moduleId: String, ledColorCode: Int) {
        deviceManager.withDevice(baseId, DeviceType.BASE) { device ->
            FiLogger.i(TAG, "Setting LED on module $moduleId to $ledColorCode via base $baseId",
                StructuredLogs.BleOperation(device.getPeripheralInfo(), StructuredLogs.OperationType.setLedViaBase))

            // Payload: module id and LED color code as null-delimited strings
            val value = GattUtils.nullDelimitedStrings(listOf(moduleId, ledColorCode.toString()))
            // For module "M1" and color code 3, the payload is built from the strings "M1" and
            // "3".
            device.writeCharacteristicSuspend((device as? FiBaseManager)?.setLedCharacteristic, value)
        }
    }
}
