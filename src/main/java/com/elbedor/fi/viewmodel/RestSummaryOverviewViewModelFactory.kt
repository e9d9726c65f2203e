/*
 * ViewModelProvider factory that always builds a RestSummaryOverviewViewModel for its pet id,
 * whatever class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RestSummaryOverviewViewModelFactory(
    private val petId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RestSummaryOverviewViewModel(petId) as T
    }
}
