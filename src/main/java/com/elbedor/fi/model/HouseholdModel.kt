/*
 * Builds a serializable household view that splits its members into two lists, owners and walkers.
 * Each list joins active users with outstanding and expired invites, and every invite is sorted by
 * its role. The converters in HouseholdUserModel turn each user, pending invite or expired invite
 * into one shared model type.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.HouseholdDetails
import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.io.Serializable

data class HouseholdModel(
    val id: String,
    val owners: ArrayList<HouseholdUserModel>,
    val walkers: ArrayList<HouseholdUserModel>
) : Serializable {

    companion object {

        /** Builds a HouseholdModel from a HouseholdDetails GraphQL fragment */
        fun fromHouseholdDetails(household: HouseholdDetails): HouseholdModel {
            val id = household.id

            // Active owners come first in the owners list, followed by pending invites and then
            // expired ones.
            val ownerUsers = household.owners.map { it.fragments.householdUserDetails }.map(HouseholdUserModel.Companion::fromHouseholdUser)
            // The `!!` throws if any outstanding invite has no householdInvite, which stops the
            // whole conversion.
            val outstandingOwnerInvites =
                household.outstandingInvites
                    .map { invite -> invite.fragments.userInviteDetails }
                    .filter { it.householdInvite!!.role == UserHouseholdRole.OWNER }
                    .map(HouseholdUserModel.Companion::fromUserInvite)
            // Expired invites go through fromExpiredUserInvite rather than fromUserInvite, so they
            // can be told apart from pending ones.
            val expiredOwnerInvites =
                household.expiredInvites
                    .map { invite -> invite.fragments.userInviteDetails }
                    .filter { it.householdInvite!!.role == UserHouseholdRole.OWNER }
                    .map(HouseholdUserModel.Companion::fromExpiredUserInvite)

            val owners: ArrayList<HouseholdUserModel> = ArrayList(ownerUsers + outstandingOwnerInvites + expiredOwnerInvites)

            val caretakerUsers = household.caretakers.map { it.fragments.householdUserDetails }.map(HouseholdUserModel.Companion::fromHouseholdUser)
            val provisionalCaretakerUsers = household.provisionalCaretakers.map { it.fragments.householdUserDetails }.map(HouseholdUserModel.Companion::fromHouseholdUser)
            // This filter is the exact inverse of the OWNER filter above, so each invite lands in
            // just one of the two lists.
            val outstandingWalkerInvites =
                household.outstandingInvites
                    .map { invite -> invite.fragments.userInviteDetails }
                    .filter { it.householdInvite!!.role != UserHouseholdRole.OWNER }
                    .map(HouseholdUserModel.Companion::fromUserInvite)
            val expiredWalkerInvites =
                household.expiredInvites
                    .map { invite -> invite.fragments.userInviteDetails }
                    .filter { it.householdInvite!!.role != UserHouseholdRole.OWNER }
                    .map(HouseholdUserModel.Companion::fromExpiredUserInvite)

            // The walkers order is caretakers, then provisional caretakers, then pending walker
            // invites, then expired ones.
            val walkers: ArrayList<HouseholdUserModel> = ArrayList(caretakerUsers + provisionalCaretakerUsers + outstandingWalkerInvites + expiredWalkerInvites)

            return HouseholdModel(id, owners, walkers)
        }
    }
}
