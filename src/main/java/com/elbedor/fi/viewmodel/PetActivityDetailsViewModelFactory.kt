/*
 * Builds a PetActivityDetailsViewModel from the stored pet and activity ids and casts it to the
 * requested class without checking that class.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PetActivityDetailsViewModelFactory(
    private val petId: String,
    private val activityId: String,
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PetActivityDetailsViewModel(petId, activityId) as T
    }
}
