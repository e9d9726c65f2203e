/*
 * Keeps a pet's profile and photo list current for the UI, and uploads new photos. The init block
 * maps two private LiveData holders of GraphQL fragments into model LiveData. It then starts two
 * coroutines in viewModelScope that collect Apollo flows for the profile and photo queries and
 * post each non-null result. addPetPhoto runs two steps in order: a multipart upload returns a
 * photoId, then a mutation attaches that photo to the pet and refetches the photo query.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.constants.ApiUtils
import com.elbedor.fi.extensions.addFiHeaders
import com.elbedor.fi.graphql.AddPetPhotoMutation
import com.elbedor.fi.graphql.PetPhotosQuery
import com.elbedor.fi.graphql.UserPetProfileQuery
import com.elbedor.fi.graphql.fragment.PetProfile
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.model.PetModel
import com.elbedor.fi.model.PhotoModel

import java.io.File

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

import org.json.JSONObject

class PetProfileViewModel(val petId: String) : BasePetProfileViewModel() {
    /**
     * photosQuery is the same instance later passed to refetchQueries, so the refetch targets the
     * query that watchPhotos collects.
     */
    private val profileQuery = UserPetProfileQuery(petId)
    private val photosQuery = PetPhotosQuery(petId)

    private val _profile = MutableLiveData<PetProfile>()
    private val _photos = MutableLiveData<List<PhotoDetails>>()

    val profile: LiveData<PetModel>
    override val photos: LiveData<List<PhotoModel>>

    // ----------------------------------------------
    // Constructor
    // ----------------------------------------------

    init {
        // A fragment posted to _profile reaches observers of profile as a PetModel. The inner map
        // converts each PhotoDetails one-to-one, so an empty list stays empty.
        profile = _profile.map { PetModel.fromPetProfile(it) }
        photos = _photos.map { multiList -> multiList.map { PhotoModel.from(it) } }

        // collect suspends until its flow ends, so each watcher needs its own coroutine for both
        // to run at once.
        viewModelScope.launch { watchProfile() }
        viewModelScope.launch { watchPhotos() }
    }

    // ----------------------------------------------
    // Private Functions
    // ----------------------------------------------

    private suspend fun watchProfile() {
        try {
            Apollo.client.networkFirstQueryThenWatch(profileQuery)
                .toFlow()
                .collect {
                    // If data, pet or the profile fragment is null, nothing is posted and
                    // observers keep the previous profile. postValue may be called from any
                    // thread.
                    it.data?.pet?.fragments?.petProfile?.let { p ->
                        _profile.postValue(p)
                    }
                }
        } catch (e: ApolloException) {
            // Query failures are ignored; the profile keeps its last value
        }
    }

    private suspend fun watchPhotos() {
        try {
            Apollo.client.networkFirstQueryThenWatch(photosQuery)
                .toFlow()
                .collect {
                    // A null items list posts nothing, while an empty items list posts an empty
                    // photo list.
                    it.data?.pet?.photos?.items?.let { photos ->
                        val photoList = photos.map { it.fragments.photoDetails }
                        _photos.postValue(photoList)
                    }
                }
        } catch (e: ApolloException) {
            // Query failures are ignored; the photos keep their last value
        }
    }

    fun addPetPhoto(imageFile: File): LiveData<Result<Boolean>> {
        // Each call returns a fresh LiveData that starts as Loading, so an observer sees the
        // pending state before the upload answers.
        val liveData = MutableLiveData<Result<Boolean>>(Result.Loading())

        AndroidNetworking.upload(ApiUtils.apiUrl + "/media/add")
            .apply { addFiHeaders() }
            .addMultipartFile("file", imageFile)
            .build().getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    val photoId = response.getString("photoId")

                    // The upload callback runs outside any coroutine, so the mutation is launched
                    // in viewModelScope. If the ViewModel is cleared first, no result is posted.
                    viewModelScope.launch {
                        // single takes the one response the mutation flow emits. Refetching
                        // photosQuery lets watchPhotos post the list with the new photo.
                        val result: Result<Boolean> = try { Apollo.client.mutate(
                            AddPetPhotoMutation(
                                petId,
                                photoId,
                                hasAttachment = Input.fromNullable(true)
                            )
                        )
                            .toBuilder()
                            .refetchQueries(listOf(photosQuery))
                            .build()
                            .toFlow()
                            .single()
                            .toResult { true }
                        } catch (e: ApolloException) {
                            // A mutation failure gives a bare Failure, like an upload error.
                            Result.Failure()
                        }

                        liveData.postValue(result)
                    }
                }

                override fun onError(anError: ANError?) {
                    // Upload errors post a bare Failure, the same value as a failed mutation, so
                    // callers cannot tell the two steps apart.
                    liveData.postValue(Result.Failure())
                }
            })

        // Returned at once while the upload continues asynchronously.
        return liveData
    }
}
