package com.elbedor.fi.view

import com.elbedor.fi.model.DeviceConnectionStateModel
import com.elbedor.fi.model.PetStateModel

/**
 * Maps a pet's state to a range of possible UI states.
 */
enum class CollarState {
    /** When the pet's collar is paired with a user. */
    CONNECTED_TO_USER,

    /** When the pet's collar is connected to a WiFi network. */
    CONNECTED_TO_WIFI,

    /** When the pet's collar is connected to a base station. */
    CONNECTED_TO_BASE,

    /** When the pet's collar is connected through some other connection type. */
    ONLINE,

    /** When the pet's collar is disconnected. */
    OFFLINE,

    /** When the pet's collar is out of battery. */
    OUT_OF_BATTERY;

    companion object {

        /**
         * Out of battery wins over offline. A null connection state counts as offline. PAIRED and
         * PAIRED_SELF both mean connected to a user, and any other or null state type falls back
         * to ONLINE.
         */
        fun forState(petState: PetStateModel): CollarState {
            return when {
                petState.isOutOfBattery -> OUT_OF_BATTERY
                petState.isOffline || petState.connectionState == null -> OFFLINE
                else -> when (val stateType = petState.connectionState?.stateType) {
                    DeviceConnectionStateModel.StateType.BASE -> CONNECTED_TO_BASE
                    DeviceConnectionStateModel.StateType.WIFI -> CONNECTED_TO_WIFI
                    DeviceConnectionStateModel.StateType.PAIRED -> CONNECTED_TO_USER
                    DeviceConnectionStateModel.StateType.PAIRED_SELF -> CONNECTED_TO_USER
                    else -> ONLINE
                }
            }
        }
    }
}
