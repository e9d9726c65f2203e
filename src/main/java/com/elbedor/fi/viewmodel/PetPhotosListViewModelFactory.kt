/*
 * ViewModelProvider factory that always builds a PetPhotosListViewModel for its pet id, whatever
 * class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PetPhotosListViewModelFactory(
    private val petId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PetPhotosListViewModel(petId) as T
    }
}
