/*
 * Builds a PacksViewModel from the acting pet id and the pet id it was given, and casts it to
 * whatever class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PacksViewModelFactory(
    private val actingPetId: String,
    private val petId: String,
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PacksViewModel(actingPetId, petId) as T
    }
}
