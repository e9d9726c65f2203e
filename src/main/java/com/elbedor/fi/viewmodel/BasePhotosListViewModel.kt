/*
 * Holds observable state shared by photo list screens: an initialization flag that starts false,
 * the pet name, the primary photo URL and the raw photo details. Subclasses write the protected
 * mutable holders, and observers read the read-only views.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.elbedor.fi.graphql.fragment.PhotoDetails
import com.elbedor.fi.model.PhotoModel

abstract class BasePhotosListViewModel: ViewModel() {
    protected val _isInitialized = MutableLiveData(false)
    val isInitialized: LiveData<Boolean> = _isInitialized

    protected val _petName = MutableLiveData<String>()
    val petName: LiveData<String> = _petName

    protected val _petPrimaryPhotoUrl = MutableLiveData<String>()
    val petPrimaryPhotoUrl: LiveData<String> = _petPrimaryPhotoUrl

    protected val _photos = MutableLiveData<List<PhotoDetails>>()
    /**
     * Turns each list emitted by _photos into PhotoModel values, one element at a time, while the
     * result is observed.
     */
    val photos: LiveData<List<PhotoModel>> = Transformations.map(_photos) { photos ->
        photos.map { photo -> PhotoModel.from(photo) }
    }
}
