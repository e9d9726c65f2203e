/*
 * ViewModelProvider factory that always builds a CurrentPlanViewModel for its module id, whatever
 * class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CurrentPlanViewModelFactory(
    private val moduleId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CurrentPlanViewModel(moduleId) as T
    }
}
