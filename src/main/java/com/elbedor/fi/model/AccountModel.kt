/*
 * Builds a serializable account snapshot from the GraphQL user fragment, joining the name parts
 * into a display name and exposing its uppercase initial.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.UserDetails

import java.io.Serializable

data class AccountModel (
    val id: String,
    val firstName: String,
    val fullName: String,
    val email: String,
    val phoneNumber: String?,
    val fiNewsNotificationsEnabled: Boolean
) : Serializable {

    companion object {
        fun fromUserDetails(user: UserDetails) = AccountModel(
            user.id,
            user.firstName,
            "${user.firstName} ${user.lastName ?: ""}".trim(),
            user.email,
            user.phoneNumber,
            user.fiNewsNotificationsEnabled
        )
    }

    /**
     * Null only when fullName is empty; "ann lee" yields "A".
     */
    val initial: String?
        get() = fullName.firstOrNull()?.toString()?.uppercase()
}
