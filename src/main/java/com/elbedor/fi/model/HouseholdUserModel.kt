/*
 * Serializable value describing a household member or a pending invite, built from GraphQL
 * fragments. fromHouseholdUser maps a joined member, and fromUserInvite and fromExpiredUserInvite
 * map invites, differing only in the expired flag. Whether an entry is still an invite is derived
 * from inviteCode rather than stored separately.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.HouseholdUserDetails
import com.elbedor.fi.graphql.fragment.UserInviteDetails
import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.io.Serializable

data class HouseholdUserModel(val role: UserHouseholdRole,
                              val userId: String?,
                              val phone: String?,
                              val fullName: String,
                              val firstName: String?,
                              val lastName: String?,
                              val inviteCode: String? = null,
                              val isInviteExpired: Boolean = false) : Serializable {

    /**
     * True whenever inviteCode is set; fromHouseholdUser leaves it null, so its results are never
     * pending.
     */
    val isPending: Boolean
        get() = inviteCode != null

    companion object {
        fun fromHouseholdUser(user: HouseholdUserDetails): HouseholdUserModel {
            // fullName joins firstName with lastName or an empty string, then trims; a null
            // lastName with firstName "Ana" gives "Ana".
            return HouseholdUserModel(
                user.role,
                user.userId,
                user.phoneNumber,
                "${user.firstName} ${user.lastName ?: ""}".trim(),
                user.firstName,
                user.lastName
            )
        }

        fun fromUserInvite(invite: UserInviteDetails): HouseholdUserModel {
            return HouseholdUserModel(
                    invite.householdInvite!!.role,
                    null,
                    invite.phoneNumber,
                    "${invite.firstName ?: ""} ${invite.lastName ?: ""}".trim().let {
                        // Both names missing trims to an empty string, so the phone number is
                        // shown instead.
                        if (it.isBlank()) invite.phoneNumber else it
                    },
                    invite.firstName,
                    invite.lastName,
                    invite.inviteCode
            )
        }

        fun fromExpiredUserInvite(invite: UserInviteDetails): HouseholdUserModel {
            // Same mapping as fromUserInvite, but isInviteExpired is set to true.
            return HouseholdUserModel(
                    invite.householdInvite!!.role,
                    null,
                    invite.phoneNumber,
                    "${invite.firstName ?: ""} ${invite.lastName ?: ""}".trim().let {
                        if (it.isBlank()) invite.phoneNumber else it
                    },
                    invite.firstName,
                    invite.lastName,
                    invite.inviteCode,
                    true
            )
        }
    }
}
