/*
 * Groups a household id, its pets, and its owner and social opt-out flags.
 */
package com.elbedor.fi.model

data class HouseholdNotifications(
    val householdId: String,
    val pets: List<PetIdAndName>,
    val isOwner: Boolean,
    val isSocialOptedOut: Boolean
)
