/*
 * ViewModelProvider factory that always builds a SearchPacksViewModel for its acting pet id,
 * whatever class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchPacksViewModelFactory(
    private val actingPetId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchPacksViewModel(actingPetId) as T
    }
}
