/*
 * Builds ConnectionPredicate objects that decide, for a scanned device's DeviceInfo, whether it is
 * the device to connect to, each paired with the DeviceType it prefers. The two unassigned
 * predicates filter cheaply on local fields first and only then suspend on a GraphQL query through
 * Apollo, logging before the query and logging a structured assignability result after it. The id
 * and type predicates compare fields only and make no network call.
 */
package com.elbedor.fi.ble

import android.content.Context
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.ble.scanner.DeviceType
import com.elbedor.fi.graphql.CheckBaseAssignableQuery
import com.elbedor.fi.graphql.CheckModuleAssignableQuery
import com.elbedor.fi.log.FiLogger
import unnamed.StructuredLogs

data class ConnectionPredicates(
    private val context: Context
) {

    fun unassignedBase(): ConnectionPredicate {
        return object: ConnectionPredicate {
            override suspend fun matches(info: DeviceInfo): Boolean {
                // Rejecting other types here skips the server round trip entirely.
                if (info.type != DeviceType.BASE) { return false }

                FiLogger.i(TAG, "Issuing base assignability query for base ${info.serialNumber}")
                val response = Apollo.client.query(CheckBaseAssignableQuery(info.serialNumber)).await().throwIfHasErrors()
                // A null data object or a missing field both count as not assignable, so the
                // predicate answers false rather than true when the server gives no answer.
                val assignable = response.data?.checkChargingBaseAssignable?.assignable ?: false
                FiLogger.i(TAG, "Determined assignability for ${info.serialNumber} to be $assignable",
                    StructuredLogs.AssignabilityResult(
                    peripheralInfo = StructuredLogs.PeripheralInfo(
                        peripheralType = StructuredLogs.PeripheralType.base,
                        serialNumber = info.serialNumber
                    ),
                    assignable = assignable
                ))

                return assignable
            }

            override val deviceTypePreference: DeviceType = DeviceType.BASE
        }
    }

    fun unassignedChargingModule(): ConnectionPredicate {
        return object: ConnectionPredicate {
            override suspend fun matches(info: DeviceInfo): Boolean {
                if (info.type != DeviceType.MODULE) { return false }
                // A module also needs ModuleDeviceInfo with HasPower in its charge state, so an
                // unpowered module or one reported without module details never triggers a query.
                if (info !is ModuleDeviceInfo ||
                    !info.chargeState.contains(ModuleChargeStateFlag.HasPower)) { return false }

                FiLogger.i(TAG, "Issuing module assignability query for module ${info.serialNumber}")
                val response = Apollo.client.query(CheckModuleAssignableQuery(info.serialNumber)).await().throwIfHasErrors()
                // This reads the module field checkDeviceAssignable, which differs from the base
                // query's checkChargingBaseAssignable.
                val assignable = response.data?.checkDeviceAssignable?.assignable ?: false
                FiLogger.i(TAG, "Determined assignability for ${info.serialNumber} to be $assignable",
                    StructuredLogs.AssignabilityResult(
                    peripheralInfo = StructuredLogs.PeripheralInfo(
                        peripheralType = StructuredLogs.PeripheralType.module,
                        serialNumber = info.serialNumber
                    ),
                    assignable = assignable
                ))

                return assignable
            }

            override val deviceTypePreference: DeviceType = DeviceType.MODULE
        }
    }

    fun deviceWithId(serialNumber: String, deviceType: DeviceType): ConnectionPredicate {
        return object: ConnectionPredicate {
            override suspend fun matches(info: DeviceInfo): Boolean {
                // Both type and serial must match; the same serial under another type is rejected.
                return info.type == deviceType && info.serialNumber == serialNumber
            }

            override val deviceTypePreference: DeviceType = deviceType
        }
    }

    fun deviceWithType(deviceType: DeviceType) =
        object: ConnectionPredicate {
            // Accepts any device of the type, with no assignability check.
            override suspend fun matches(info: DeviceInfo) =
                info.type == deviceType

            override val deviceTypePreference = deviceType
        }

    companion object {
        val TAG: String = ConnectionPredicates::class.java.simpleName
    }
}
