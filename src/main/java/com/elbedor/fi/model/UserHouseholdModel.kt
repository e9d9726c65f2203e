/*
 * Holds one household's role, pets, safe zones, charging bases and social opt-out flag as a
 * Serializable data class.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.type.UserHouseholdRole
import java.io.Serializable

/**
 * The vals fix each reference, but the ArrayList contents can still be changed in place, and
 * serializing needs every element to be Serializable.
 */
data class UserHouseholdModel(
    val id: String,
    val role: UserHouseholdRole,
    val pets: ArrayList<PetModel>,
    val safeZones: ArrayList<SafeZoneModel>,
    val bases: ArrayList<ChargingBaseModel>,
    val socialOptedOut: Boolean
) : Serializable
