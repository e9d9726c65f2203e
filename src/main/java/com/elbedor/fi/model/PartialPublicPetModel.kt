/*
 * Builds a serializable, reduced view of another pet's profile from the PartialStrangerPetProfile
 * fragment, copying the plain fields and mapping breed and photo into model types.
 */
package com.elbedor.fi.model

import com.elbedor.fi.graphql.fragment.PartialStrangerPetProfile
import java.io.Serializable

data class PartialPublicPetModel(
    val id: String,
    val name: String,
    val yearOfBirth: Int,
    val monthOfBirth: Int?,
    val dayOfBirth: Int?,
    val breed: BreedModel,
    val primaryPhoto: PhotoModel?,
    val instagramHandle: String?
) : Serializable {
    companion object {
        /**
         * The breed must be non-null, because !! throws otherwise, and it is mapped together with
         * the purebred flag; primaryPhoto is null when there is no first photo or it has no photo
         * details.
         */
        fun from(pet: PartialStrangerPetProfile): PartialPublicPetModel {
            return PartialPublicPetModel(
                pet.id,
                pet.name,
                pet.yearOfBirth,
                pet.monthOfBirth,
                pet.dayOfBirth,
                pet.breed!!.fragments.breedDetails.let { BreedModel.fromBreedDetails(it, pet.isPurebred) },
                pet.photos.first?.fragments?.photoDetails?.let { PhotoModel.from(it) },
                pet.instagramHandle
            )
        }
    }
}
