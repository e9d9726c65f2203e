/*
 * Builds a PackViewModel from the acting pet id, pack id and an optional age filter, for use with
 * ViewModelProvider.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elbedor.fi.graphql.type.PackAgeFilter

class PackViewModelFactory(
    private val actingPetId: String,
    private val packId: String,
    public val ageFilter: PackAgeFilter? = null
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * A null ageFilter is passed on as null; modelClass is ignored, as in the rankings factory.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PackViewModel(
            actingPetId = actingPetId,
            packId = packId,
            ageFilter = ageFilter
        ) as T
    }
}
