/*
 * Factory for EditNotificationsViewModel. The category may be null, but petId must be non-null by
 * the time create runs, or the !! throws.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory

class EditNotificationsViewModelFactory(
    private val category: PetNotificationSettingCategory?,
    private val petId: String?
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EditNotificationsViewModel(category, petId!!) as T
    }
}
