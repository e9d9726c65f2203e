/*
 * Builds a serializable device snapshot from the GraphQL DeviceDetails fragment, handing nested
 * fragments to the OperationParamsModel, ColorModel and DeviceConnectionStateModel factories and
 * reading battery and charging values from the untyped info map.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.DeviceDetails
import com.elbedor.fi.graphql.type.ModuleCapability
import java.io.Serializable

/**
 * connectionState holds the device's last reported connection state, as read from
 * lastConnectionState.
 */
data class DeviceModel(
    val moduleId: String,
    val subscriptionId: String?,
    val hasActiveSubscription: Boolean,
    val hasSubscriptionOverride: Boolean,
    val batteryPercent: Int,
    val isCharging: Boolean,
    val operationParams: OperationParamsModel,
    val ledColor: ColorModel,
    val availableLedColors: ArrayList<ColorModel>,
    val connectionState: DeviceConnectionStateModel,
    val isWifiEnabled: Boolean,
    val isSleepTrackingEnabled: Boolean
) : Serializable {

    companion object {
        /**
         * A missing batteryPercent or isCharging key gives 0 or false, so an info map holding only
         * isCharging=true yields batteryPercent 0. The two capability flags are true only when
         * capabilities contains WIFI or SLEEP_TRACKING, and the available colors keep their order
         * in a new ArrayList.
         */
        fun fromDeviceDetails(device: DeviceDetails) = DeviceModel(
            moduleId = device.moduleId,
            subscriptionId = device.subscriptionId,
            hasActiveSubscription = device.hasActiveSubscription,
            hasSubscriptionOverride = device.hasSubscriptionOverride,
            batteryPercent = device.info["batteryPercent"]?.asInt ?: 0,
            isCharging = device.info["isCharging"]?.asBoolean ?: false,
            operationParams = OperationParamsModel.fromOperationParamsDetails(
                device.operationParams.fragments.operationParamsDetails
            ),
            ledColor = ColorModel.fromLedColorDetails(device.ledColor.fragments.ledColorDetails),
            availableLedColors = device.availableLedColors
                .map { ColorModel.fromLedColorDetails(it.fragments.ledColorDetails) }
                .let { ArrayList(it) },
            connectionState = DeviceConnectionStateModel.fromConnectionStateDetails(
                device.lastConnectionState.fragments.connectionStateDetails
            ),
            isWifiEnabled = device.capabilities.contains(ModuleCapability.WIFI),
            isSleepTrackingEnabled = device.capabilities.contains(ModuleCapability.SLEEP_TRACKING)
        )
    }
}
