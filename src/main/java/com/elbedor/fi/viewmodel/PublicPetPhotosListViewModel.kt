/*
 * Shows a stranger's pet publicly by running a cache-first query that keeps watching for updates,
 * and posts each response's name, primary photo URL and photo list into state fields from
 * BasePhotosListViewModel. Liking a photo goes through ApolloUtils.Pet.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.graphql.StrangerPetPhotosQuery
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class PublicPetPhotosListViewModel(petId: String) : BasePhotosListViewModel() {
    private val query = StrangerPetPhotosQuery(petId)

    init {
        viewModelScope.launch {
            // Because the try wraps the whole collect, an ApolloException ends the watch for good
            // and no later updates arrive.
            try {
                Apollo.client
                    .cacheFirstQueryThenWatch(query)
                    .toFlow()
                    .collect { response ->
                        response.data?.strangerPet?.let { pet ->
                            _petName.postValue(pet.name)
                            // With no first photo, null is posted as the primary URL.
                            _petPrimaryPhotoUrl.postValue(pet.photos.first?.fragments?.photoDetails?.image?.fullSize)
                            _photos.postValue(pet.photos.items.map { photo -> photo.fragments.photoDetails })

                            // The flag is posted only when it currently reads false, so a null
                            // value skips it.
                            if (_isInitialized.value == false) {
                                _isInitialized.postValue(true)
                            }
                        }
                    }
            } catch (exception: ApolloException) {
                // Query failures are ignored; the lists keep their current values.
            }
        }
    }

    fun setPhotoLiked(photoId: String, isLiked: Boolean, likeCount: Int) =
        ApolloUtils.Pet.setPhotoLiked(photoId, isLiked, likeCount)
}
