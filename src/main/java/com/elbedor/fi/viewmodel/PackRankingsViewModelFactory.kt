/*
 * Builds a PackRankingsViewModel from the acting pet id, pack id and age filter given to the
 * factory, for use with ViewModelProvider.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elbedor.fi.graphql.type.PackAgeFilter

class PackRankingsViewModelFactory(
    private val actingPetId: String,
    private val packId: String,
    private val ageFilter: PackAgeFilter
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is not checked and the cast is unchecked, so requesting another class fails only
     * where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PackRankingsViewModel(
            actingPetId = actingPetId,
            packId = packId,
            ageFilter = ageFilter
        ) as T
    }
}
