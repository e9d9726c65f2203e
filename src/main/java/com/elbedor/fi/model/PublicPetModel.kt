/*
 * Builds a Serializable snapshot of another user's pet from a StrangerPetProfile fragment. Most
 * fields come from the nested basePetProfile fragment. Breed and primary photo are converted
 * through the BreedModel and PhotoModel builders, and followStatus comes from the outer profile.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.StrangerPetProfile
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.graphql.type.Gender
import java.io.Serializable

data class PublicPetModel(
        val id: String,
        val name: String,
        val homeCityState: String?,
        val isPurebred: Boolean,
        val breed: BreedModel,
        val gender: Gender,
        val weight: Double,
        val yearOfBirth: Int,
        val monthOfBirth: Int?,
        val dayOfBirth: Int?,
        val primaryPhoto: PhotoModel?,
        val instagramHandle: String?,
        val fiHandle: String?,
        val followStatus: FollowStatus
) : Serializable {

    companion object {

        fun fromStrangerPetProfile(profile:StrangerPetProfile): PublicPetModel {
            // If the fragment has no basePetProfile, the `!!` throws NullPointerException before
            // anything is built.
            val basePetProfile = profile.fragments.basePetProfile!!

            return PublicPetModel(
                    basePetProfile.id,
                    basePetProfile.name,
                    basePetProfile.homeCityState,
                    basePetProfile.isPurebred,
                    BreedModel.fromBreedDetails(basePetProfile.breed!!.fragments.breedDetails, basePetProfile.isPurebred),
                    basePetProfile.gender,
                    basePetProfile.weight,
                    basePetProfile.yearOfBirth,
                    basePetProfile.monthOfBirth,
                    basePetProfile.dayOfBirth,
                    basePetProfile.photos.first?.fragments?.photoDetails?.let { PhotoModel.from(it) },
                    basePetProfile.instagramHandle,
                    basePetProfile.fiHandle,
                    profile.followStatus
            )
        }
    }
}
