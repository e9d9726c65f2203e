/*
 * Pairs a public pet with its pack rank, using the pet's id as the Diffable id.
 */
package com.elbedor.fi.model

import com.elbedor.fi.adapter.Diffable

import java.io.Serializable

data class PetWithRankingModel(val pet: PartialPublicPetModel, val rank: PackRankModel) : Diffable,
    Serializable {
    override val id: String get() = pet.id
}
