/*
 * Shows one pet's name, primary photo URL and photo list, and lets the user set the primary photo
 * or remove a photo. The init block collects the pet's photos query as a flow and posts each
 * response's pet into LiveData. Both mutations refetch that same query, so their changes reach the
 * screen through that collector. Each action returns its own LiveData that starts at Loading.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.graphql.PetPhotosQuery
import com.elbedor.fi.graphql.RemovePhotoMutation
import com.elbedor.fi.graphql.SetPetPrimaryPhotoMutation
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

class PetPhotosListViewModel(val petId: String) : BasePhotosListViewModel() {

    /**
     * One shared instance, so the watcher and both refetch lists use the same query with the same
     * petId.
     */
    private val query = PetPhotosQuery(petId)

    init {
        viewModelScope.launch {
            try {
                cacheFirstQueryThenWatch(Apollo.client, query)
                    .toFlow()
                    .collect {
                        // Responses without a pet are skipped, so the previously posted values
                        // stay.
                        it.data?.pet?.let {
                            _petName.postValue(it.name)
                            // Null when the pet has no first photo, so observers must allow a
                            // missing primary URL.
                            _petPrimaryPhotoUrl.postValue(it.photos.first?.fragments?.photoDetails?.image?.fullSize)
                            _photos.postValue(it.photos.items.map { it.fragments.photoDetails })
                            // Only a false value flips to true; later emissions leave the flag
                            // alone.
                            if (_isInitialized.value == false) {
                                _isInitialized.postValue(true)
                            }
                        }
                    }
            } catch (e: ApolloException) {
                // An Apollo error ends collection with no retry; the LiveData keep their last
                // values.
                return@launch
            }
        }
    }

    fun setPetPrimaryPhoto(photoId: String): LiveData<Result<Boolean>> {
        // A new LiveData per call, so each caller observes only its own attempt.
        val result = MutableLiveData<Result<Boolean>>(Result.Loading())

        viewModelScope.launch {
            try {
                val response = _setPetPrimaryPhoto(photoId)
                // toResult maps the response to a result whose success value is always true.
                result.postValue(response.toResult { true })
            } catch (e: ApolloException) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    fun removePhoto(photoId: String): LiveData<Result<Boolean>> {
        val result = MutableLiveData<Result<Boolean>>(Result.Loading())

        viewModelScope.launch {
            try {
                val response = _removePhoto(photoId)
                result.postValue(response.toResult { true })
            } catch (e: ApolloException) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    private suspend fun _setPetPrimaryPhoto(photoId: String): Response<SetPetPrimaryPhotoMutation.Data> {
        return Apollo.client
            .mutate(SetPetPrimaryPhotoMutation(petId, photoId))
            .toBuilder()
            .refetchQueries(listOf(query))
            .build()
            .toFlow()
            .single()
    }

    private suspend fun _removePhoto(photoId: String): Response<RemovePhotoMutation.Data> {
        return Apollo.client
            .mutate(RemovePhotoMutation(photoId))
            .toBuilder()
            .refetchQueries(listOf(query))
            .build()
            .toFlow()
            .single()

    }
}
