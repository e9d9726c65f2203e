/*
 * Supplies a StepSummaryDetailsViewModel built from the stored pet id and mode, whatever class is
 * requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elbedor.fi.model.StepSummaryMode

class StepSummaryDetailsViewModelFactory(
    val petId: String,
    val mode: StepSummaryMode
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is not checked against modelClass.
        @Suppress("UNCHECKED_CAST")
        return StepSummaryDetailsViewModel(petId, mode) as T
    }
}
