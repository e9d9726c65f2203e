/*
 * Turns a GraphQL connection-state fragment into a serializable model with its date, the paired
 * account if any, and one StateType chosen by the companion factory, which reads the household's
 * own account through a Koin-injected HouseholdManager.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.ConnectionStateDetails
import com.elbedor.fi.manager.HouseholdManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Serializable
import java.util.Date

data class DeviceConnectionStateModel(
    val date: Date,
    val pairedUser: AccountModel?,
    val stateType: StateType
) : Serializable {
    enum class StateType {
        BASE, WIFI, CELLULAR, PAIRED, PAIRED_SELF, UNKNOWN
    }

    companion object : KoinComponent {
        /**
         * Resolved lazily on first access, which happens only in the user-connected branch.
         */
        private val householdManager: HouseholdManager by inject()

        fun fromConnectionStateDetails(state: ConnectionStateDetails): DeviceConnectionStateModel {
            val pairedUser = state.asConnectedToUser?.user?.fragments?.userDetails?.let { AccountModel.fromUserDetails(it) }
            return DeviceConnectionStateModel(
                date = state.date,
                pairedUser = pairedUser,
                stateType = if (state.asConnectedToBase != null) {
                    StateType.BASE
                } else if (state.asConnectedToWifi != null) {
                    StateType.WIFI
                } else if (state.asConnectedToUser != null) {
                    // Matching the household manager's userAccount id gives PAIRED_SELF, any other
                    // id gives PAIRED.
                    if (pairedUser!!.id == householdManager.userAccount.id) {
                        StateType.PAIRED_SELF
                    } else {
                        StateType.PAIRED
                    }
                } else if (state.asConnectedToCellular != null) {
                    StateType.CELLULAR
                } else {
                    StateType.UNKNOWN
                }
            )
        }
    }
}
