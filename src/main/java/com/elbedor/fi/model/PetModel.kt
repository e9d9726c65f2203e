/*
 * Holds one pet's profile as an immutable, serializable value. fromPetProfile builds it from the
 * GraphQL PetProfile fragment and hands device, breed and photo conversion to those models' own
 * factories.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.type.AgeRange
import com.elbedor.fi.graphql.type.Gender

import java.io.Serializable

data class PetModel(
    val id: String,
    val device: DeviceModel?,
    val chipId: String?,
    val name: String,
    val homeCityState: String?,
    val isPurebred: Boolean,
    val breed: BreedModel,
    val gender: Gender,
    val weight: Double,
    val yearOfBirth: Int,
    val monthOfBirth: Int?,
    val dayOfBirth: Int?,
    val ageRange: AgeRange,
    val primaryPhoto: PhotoModel?,
    val instagramHandle: String?,
    val fiHandle: String?
) : Serializable {
    /**
     * Any gender other than MALE yields "her".
     */
    val pronoun get() = if (gender == Gender.MALE) "his" else "her"

    val hasDeviceOrChip: Boolean
        get() = device != null || chipId != null

    companion object {
        fun fromPetProfile(profile: PetProfile): PetModel {
            // This throws NullPointerException if the basePetProfile fragment is absent, and the
            // breed below is forced the same way.
            val basePetProfile = profile.fragments.basePetProfile!!
            return PetModel(
                basePetProfile.id,
                profile.device?.fragments?.deviceDetails?.let {
                    DeviceModel.fromDeviceDetails(it)
                },
                profile.chip?.shortId,
                basePetProfile.name,
                basePetProfile.homeCityState,
                basePetProfile.isPurebred,
                BreedModel.fromBreedDetails(
                    basePetProfile.breed!!.fragments.breedDetails,
                    basePetProfile.isPurebred
                ),
                basePetProfile.gender,
                basePetProfile.weight,
                basePetProfile.yearOfBirth,
                basePetProfile.monthOfBirth,
                basePetProfile.dayOfBirth,
                profile.ageRange,
                basePetProfile.photos.first?.fragments?.photoDetails?.let {
                    PhotoModel.from(it)
                },
                basePetProfile.instagramHandle,
                basePetProfile.fiHandle
            )
        }
    }
}
