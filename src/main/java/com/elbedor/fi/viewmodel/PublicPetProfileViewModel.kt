/*
 * Loads one stranger pet's profile and photo list by petId and exposes them as LiveData of model
 * objects, and lets the user follow or block that pet. At construction, two coroutines in
 * viewModelScope each run a network-first query and then keep watching its cached result. Every
 * usable response is posted to a private MutableLiveData, which the public LiveData maps into
 * PublicPetModel or PhotoModel values. An ApolloException ends that watch quietly, so the last
 * posted value stays visible.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.graphql.SetPetBlockedMutation
import com.elbedor.fi.graphql.StrangerPetPhotosQuery
import com.elbedor.fi.graphql.StrangerPetQuery
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.graphql.fragment.StrangerPetProfile
import com.elbedor.fi.graphql.type.FollowStatus
import com.elbedor.fi.model.PhotoModel
import com.elbedor.fi.model.PublicPetModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class PublicPetProfileViewModel(val petId: String) : BasePetProfileViewModel() {
    private val _profile = MutableLiveData<StrangerPetProfile>()
    val profile = _profile.map { PublicPetModel.fromStrangerPetProfile(it) }

    private val _photos = MutableLiveData<List<PhotoDetails>>()
    override val photos = _photos.map { photos -> photos.map { PhotoModel.from(it) } }

    init {
        // The two watches run as separate coroutines, so a slow or failed photo query never delays
        // profile updates, and the reverse.
        viewModelScope.launch { this@PublicPetProfileViewModel.watchProfile() }
        viewModelScope.launch { this@PublicPetProfileViewModel.watchPhotos() }
    }

    fun setPetFollowed(followed: Boolean) = ApolloUtils.Pet.setFollowed(petId, followed)

    fun setPetBlocked(blocked: Boolean) {
        // Unblocking always sets UNFOLLOWED, not whatever status the pet had before it was
        // blocked.
        val followStatus = if (blocked) FollowStatus.BLOCKED else FollowStatus.UNFOLLOWED
        // The second argument is an optimistic response, so watched queries sharing this pet's
        // cached entry see the new followStatus before the server replies; enqueue(null) registers
        // no callback, so the result and any error are ignored.
        Apollo.client.mutate(
            SetPetBlockedMutation(blocked, petId),
            SetPetBlockedMutation.Data(
                SetPetBlockedMutation.SetPetBlocked(
                    id = petId, followStatus = followStatus
                )
            )
        ).enqueue(null)
    }

    private suspend fun watchProfile() {
        try {
            Apollo.client.networkFirstQueryThenWatch(StrangerPetQuery(petId))
                .toFlow().collect { response ->
                    response.data?.strangerPet?.fragments?.strangerPetProfile?.let { _profile.postValue(it) }
                }
        } catch (e: ApolloException) { }
    }

    private suspend fun watchPhotos() {
        try {
            Apollo.client.networkFirstQueryThenWatch(StrangerPetPhotosQuery(petId))
                .toFlow().collect { response ->
                    response.data?.strangerPet?.photos?.items?.map { it.fragments.photoDetails }
                        ?.let { _photos.postValue(it) }
                }
        } catch (e: ApolloException) { }
    }
}
