/*
 * Loads one pet's followers and following through a GraphQL query and exposes them as LiveData for
 * the UI. The init block starts the query as soon as the view model is created and collects every
 * response it emits. Each response without errors that carries a pet is written into one private
 * holder. Every public field is a map over that holder, so they all change together. Following
 * another pet goes through setPetFollowed, which is separate from this flow.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.graphql.PetFollowerFollowingQuery
import com.elbedor.fi.model.PublicPetModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PetFollowersFollowingViewModel(
    petId: String,
) : ViewModel() {
    /**
     * This is the only source for the derived LiveData below, which emit nothing until the first
     * usable response arrives.
     */
    private val pet = MutableLiveData<PetFollowerFollowingQuery.StrangerPet>()

    val petName: LiveData<String> = Transformations.map(pet) { it.name }

    val totalFollowersCount: LiveData<Int> = Transformations.map(pet) { it.followers.fragments.strangerPetFeedDetails.totalCount }
    val totalFollowingCount: LiveData<Int> = Transformations.map(pet) { it.following.fragments.strangerPetFeedDetails.totalCount }
    /**
     * Each stranger pet in the feed becomes a PublicPetModel, in the order the server returned
     * them.
     */
    val followers: LiveData<List<PublicPetModel>> = Transformations.map(pet) { it.followers.fragments.strangerPetFeedDetails.strangerPets.map { p -> PublicPetModel.fromStrangerPetProfile(p.fragments.strangerPetProfile) }}
    val following: LiveData<List<PublicPetModel>> = Transformations.map(pet) { it.following.fragments.strangerPetFeedDetails.strangerPets.map { p -> PublicPetModel.fromStrangerPetProfile(p.fragments.strangerPetProfile) }}

    init {
        viewModelScope.launch {
            try {
                Apollo.client.cacheFirstQueryThenWatch(PetFollowerFollowingQuery(petId))
                    .toFlow()
                    .collectLatest { processResponse(it) }
            } catch (e: ApolloException) {
                // A failed query leaves the pet unset
            }
        }
    }

    fun setPetFollowed(petId: String, followed: Boolean) {
        ApolloUtils.Pet.setFollowed(petId, followed)
    }

    private fun processResponse(response: Response<PetFollowerFollowingQuery.Data>) {
        if (response.hasErrors()) {
            return
        }

        // A response with errors or with no pet leaves the last posted value in place.
        response.data?.strangerPet?.let {
            pet.postValue(it)
        }
    }
}
