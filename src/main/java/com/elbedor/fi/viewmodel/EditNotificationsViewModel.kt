/*
 * Backs a screen that edits one pet's notification settings, optionally limited to a single
 * category. On creation it watches the current user's phone number and publishes whether one
 * exists. Each call to getNotificationSettings runs its own request into a new LiveData. Edits go
 * through updateNotificationSettings, which debounces them so only the latest change within 200 ms
 * is sent, and send failures are only logged.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQuery
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.CurrentUserPhoneNumberQuery
import com.elbedor.fi.graphql.NotificationSettingsQuery
import com.elbedor.fi.graphql.UpdatePetAlertPreferencesMutation
import com.elbedor.fi.graphql.fragment.PetNotificationSettingDetails
import com.elbedor.fi.graphql.type.PetNotificationSettingCategory
import com.elbedor.fi.graphql.type.PetNotificationSettingInput
import com.elbedor.fi.graphql.type.UpdatePetAlertPreferencesInput
import com.elbedor.fi.log.FiLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EditNotificationsViewModel(
    private val category: PetNotificationSettingCategory?,
    private val petId: String
) : ViewModel() {
    /**
     * Holds the pending or running update, replaced on each call so that at most one is ever
     * active.
     */
    private var updateNotificationSettingsJob: Job? = null
    private val _userHasPhoneNumber = MutableLiveData<Boolean>()
    val userHasPhoneNumber: LiveData<Boolean> = _userHasPhoneNumber

    init {
        viewModelScope.launch {
            try {
                Apollo.client.networkFirstQueryThenWatch(CurrentUserPhoneNumberQuery())
                    .toFlow()
                    .collectLatest {
                        // Because the query is watched, each later emission, such as a cached user
                        // change, updates this value again.
                        _userHasPhoneNumber.value = it.data?.currentUser?.phoneNumber != null
                    }
            } catch (e: Exception) {
                // Errors are ignored; the phone number state stays unset
            }
        }
    }

    fun getCategory(): PetNotificationSettingCategory? = category

    fun getPetId(): String = petId

    fun getNotificationSettings(): LiveData<Result<List<PetNotificationSettingDetails>>> {
        // Every call starts a fresh request and a fresh LiveData that begins in Loading.
        val notificationSettings = MutableLiveData<Result<List<PetNotificationSettingDetails>>>(Result.Loading())

        viewModelScope.launch {
            try {
                val response = Apollo.client.networkFirstQuery(NotificationSettingsQuery(petId, Input.optional(category))).await().throwIfHasErrors()
                // If the data, pet or settings list is null, nothing is posted and the value stays
                // Loading.
                response.data?.pet?.notificationSettings?.map { it.fragments.petNotificationSettingDetails }?.let { notificationSettings.value = Result.Success(it) }
            } catch (e: Exception) {
                // Network errors and anything thrown by throwIfHasErrors end up here as Failure.
                notificationSettings.value = Result.Failure()
            }
        }

        return notificationSettings
    }

    fun updateNotificationSettings(newSettings: List<PetNotificationSettingInput>) {
        // Calls at 0 ms and 150 ms cancel the first during its delay, so only the second is sent,
        // at about 350 ms.
        updateNotificationSettingsJob?.cancel()
        updateNotificationSettingsJob = viewModelScope.launch {
            // Debounce the request, only sending a request after a delay. If the user makes subsequent changes in the delay window,
            // then the pending request will be cancelled.
            delay(200)
            forceUpdateNotificationSettings(newSettings)
        }
    }

    private suspend fun forceUpdateNotificationSettings(newSettings: List<PetNotificationSettingInput>) {
        try {
            Apollo.client.mutate(UpdatePetAlertPreferencesMutation(
                UpdatePetAlertPreferencesInput(petId = petId, changeSettings = Input.fromNullable(newSettings))
            )).await().throwIfHasErrors()
        } catch (e: Exception) {
            // The failure is logged but never reported to the UI.
            FiLogger.e(TAG, "Failed to update pet notification settings", e)
        }
    }

    companion object {
        val TAG = EditNotificationsViewModel::class.java.simpleName
    }
}
