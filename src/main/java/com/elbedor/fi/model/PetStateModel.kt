/*
 * Builds one serializable snapshot of a pet's profile, activity and collar status from a
 * PetStateQuery result. Collar data is read only from the has-reports variant.
 */
package com.elbedor.fi.model

import com.elbedor.fi.extensions.metersToMiles
import com.elbedor.fi.graphql.PetStateQuery

import java.io.Serializable

data class PetStateModel(
    val pet: PetModel,
    val ongoingActivity: OngoingActivityModel?,
    val currentActivitySummary: ActivitySummaryModel,

    val connectionState: DeviceConnectionStateModel?,
    val isOffline: Boolean,
    val isOutOfBattery: Boolean
) : Serializable {
    companion object {
        fun fromPetState(state: PetStateQuery.PetState): PetStateModel {
            // This is null when the collar state is not the has-reports variant. In that case
            // ongoing activity and connection state are null and both flags are false.
            val collarState =
                state.petCollarState.fragments.petCollarStateDetails.asHasReportsState
            val collarStatus =
                collarState?.collarStatus?.fragments?.collarStatusDetails?.asOfflineCollarStatus
            val onlineCollarStatus =
                collarState?.collarStatus?.fragments?.collarStatusDetails?.asOnlineCollarStatus

            return PetStateModel(
                PetModel.fromPetProfile(state.fragments.petProfile),
                collarState?.ongoingActivity?.let {
                    OngoingActivityModel.fromOngoingActivityDetails(it.fragments.ongoingActivityDetails)
                },
                state.currentActivitySummary.let {
                    ActivitySummaryModel(
                        it.start,
                        it.totalSteps,
                        it.stepGoal,
                        it.totalDistance.metersToMiles(),
                    )
                },
                onlineCollarStatus?.state?.fragments?.connectionStateDetails?.let {
                    DeviceConnectionStateModel.fromConnectionStateDetails(it)
                },
                isOffline = collarStatus != null,
                isOutOfBattery = collarStatus?.outOfBattery ?: false
            )
        }
    }
}
