/*
 * Builds a RestSummaryDetailsViewModel for one pet and mode.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.elbedor.fi.model.RestSummaryMode

class RestSummaryDetailsViewModelFactory(val petId: String, val mode: RestSummaryMode) : ViewModelProvider.NewInstanceFactory() {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // The cast is unchecked, so every requested class gets this view model.
    @Suppress("UNCHECKED_CAST")
    return RestSummaryDetailsViewModel(petId, mode) as T
  }
}
