/*
 * Exposes a pet's pack rankings, the acting pet's subscription state and whether the acting pet
 * follows that pet, for a screen to observe. Each of three coroutines started in init watches one
 * GraphQL query and writes non-null results into a private MutableLiveData. The public LiveData
 * are mapped from those holders, so they refresh on every new response. The watches end when
 * viewModelScope is cancelled.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.extensions.possessivePronoun
import com.elbedor.fi.graphql.HasActiveSubscriptionQuery
import com.elbedor.fi.graphql.PackFeedQuery
import com.elbedor.fi.graphql.PetFollowStatusQuery
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.model.PackWithRankingModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * petId selects the pet whose packs and follow status are queried; actingPetId selects whose
 * subscription is checked and is compared with that pet's id.
 */
class PacksViewModel(
    val actingPetId: String,
    val petId: String
) : ViewModel() {

    private val _allPacks = MutableLiveData<List<PackFeedQuery.Pack>>()
    /**
     * Expects the feed to contain a pack with isAllFiDogsPack set, because first throws if none
     * has it; if several have it, the earliest is used.
     */
    val allFiDogsPack: LiveData<PackWithRankingModel> = _allPacks.map { packs ->
        PackWithRankingModel.from(packs.first { it.fragments.packDetails.isAllFiDogsPack })
    }
    /**
     * Together with allFiDogsPack, this splits allPacks while keeping the feed order.
     */
    val otherPacks: LiveData<List<PackWithRankingModel>> = _allPacks.map { packs ->
        packs.filterNot { it.fragments.packDetails.isAllFiDogsPack }.map { PackWithRankingModel.from(it) }
    }
    val allPacks: LiveData<List<PackWithRankingModel>> = _allPacks.map { packs ->
        packs.map { PackWithRankingModel.from(it) }
    }

    private val _hasSubscription = MutableLiveData<Boolean>()
    val hasSubscription: LiveData<Boolean> = _hasSubscription

    private val _strangerPet = MutableLiveData<PetFollowStatusQuery.StrangerPet>()

    val actingPetIsFollower: LiveData<Boolean> = _strangerPet.map(::isFollowed)
    /**
     * Gives null when followed, so there is nothing to show, or for example "Follow Rex to gain
     * insights into his Rankings!" otherwise.
     */
    val followNotice: LiveData<String?> = _strangerPet.map { pet ->
        if (isFollowed(pet)) null else
            "Follow ${pet.name} to gain insights into ${pet.gender.possessivePronoun} Rankings!"
    }

    init {
        viewModelScope.launch {
            try {
                // Any exception stops this watch, and the packs keep their last value or stay
                // unset.
                Apollo.client
                    .networkFirstQueryThenWatch(PackFeedQuery(petId))
                    .toFlow()
                    .collectLatest { response ->
                        response.data?.strangerPet?.packFeed?.packs?.let {
                            _allPacks.value = it
                        }
                    }
            } catch (e: Exception) {
                // failures are ignored; the packs simply stay unset
            }
        }
        viewModelScope.launch {
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(HasActiveSubscriptionQuery(actingPetId))
                    .toFlow()
                    .collectLatest { response ->
                        response.data?.pet?.device?.let {
                            // postValue hands the value to the main thread, so posts made before
                            // it is delivered can collapse into the latest one.
                            _hasSubscription.postValue(it.hasActiveSubscription)
                        }
                    }
            } catch (e: ApolloException) {
                // request errors are ignored
            }
        }
        viewModelScope.launch {
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(PetFollowStatusQuery(petId))
                    .toFlow()
                    .collectLatest { response ->
                        response.data?.strangerPet?.let {
                            _strangerPet.value = it
                        }
                    }
            } catch (e: ApolloException) {
                // request errors are ignored
            }
        }
    }

    /**
     * An acting pet viewing its own packs counts as followed, whatever followStatus says.
     */
    private fun isFollowed(pet: PetFollowStatusQuery.StrangerPet) =
        actingPetId == pet.id || pet.followStatus == FollowStatus.FOLLOWED
}
