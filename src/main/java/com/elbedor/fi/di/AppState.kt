/*
 * App-wide observable state: the selected pet, the unread notification count and the social
 * opt-out flag. setSocialOptOut updates the flag optimistically, then sends a GraphQL mutation on
 * a background coroutine. If the mutation fails, the flag rolls back to its earlier value. The
 * household is looked up through HouseholdManager from the current pet.
 */
package com.elbedor.fi.di

import androidx.lifecycle.MutableLiveData
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.SetSocialOptedOutMutation
import com.elbedor.fi.log.FiLogger
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.model.PetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.coroutines.CoroutineContext

class AppState : KoinComponent, CoroutineScope {

    private var job = Job()
    /**
     * Coroutines run on the Default dispatcher, so LiveData updates inside them must use
     * postValue.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    private val householdManager: HouseholdManager by inject()

    val currentPet = MutableLiveData<PetModel?>()
    val unreadNotificationCount = MutableLiveData(0)
    val isSociallyOptedOut = MutableLiveData(false)

    fun setCurrentPetById(petId: String) {
        // An unknown id leaves currentPet unchanged. setValue must be called on the main thread.
        householdManager.petWithId(petId)?.let { currentPet.value = it }
    }

    fun setSocialOptOut(optedOut: Boolean) {
        // The old value is read before posting so a failed request can restore it.
        val previousOptedOut = isSociallyOptedOut.value ?: false
        isSociallyOptedOut.postValue(optedOut)
        // Without a current pet or its household, the local flag stays changed and no request is
        // sent.
        val householdId = currentPet.value?.let { householdManager.householdForPetWithId(it.id)?.id } ?: return
        launch {
            try {
                Apollo.client
                    .mutate(SetSocialOptedOutMutation(optedOut, householdId))
                    .await()
                    .throwIfHasErrors()
                // Household data is refreshed only after the server accepts the change.
                householdManager.refresh()
            } catch (e: Exception) {
                FiLogger.e(TAG, "Error setting social opt out", e)
                // Any failure, including GraphQL errors raised by throwIfHasErrors, reverts the
                // flag.
                isSociallyOptedOut.postValue(previousOptedOut)
            }
        }
    }

    companion object {
        val TAG: String = AppState::class.java.simpleName
    }
}
