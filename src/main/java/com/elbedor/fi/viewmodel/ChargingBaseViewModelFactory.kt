/*
 * ViewModelProvider factory that always builds a ChargingBaseViewModel for its base id, whatever
 * class is requested.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ChargingBaseViewModelFactory(
    private val baseId: String
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ChargingBaseViewModel(baseId) as T
    }
}
