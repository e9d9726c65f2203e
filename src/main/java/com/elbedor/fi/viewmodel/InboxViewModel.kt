/*
 * Keeps an inbox feed pager for as long as the screen's ViewModel lives, and re-enables social
 * features for the current pet's household. The pager is initialized at construction and cleared
 * in onCleared. enableSocialFeatures records an analytics event, finds the household, sends a
 * mutation that sets opted-out to false and posts the server's answer to the shared AppState.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.di.AppState
import com.elbedor.fi.graphql.SetSocialOptedOutMutation
import com.elbedor.fi.manager.HouseholdManager
import com.elbedor.fi.model.UserHouseholdModel
import com.elbedor.fi.pager.InboxFeedPager
import com.elbedor.fi.tracking.Segment
import com.elbedor.fi.tracking.SocialComponent
import com.elbedor.fi.tracking.SocialEvent
import com.elbedor.fi.tracking.track
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class InboxViewModel : ViewModel(), KoinComponent {
    val appState: AppState by inject()
    val householdManager: HouseholdManager by inject()

    /**
     * Recomputed on each read. It is null when there is no current pet or when the manager returns
     * no household for it.
     */
    private val currentHousehold: UserHouseholdModel?
        get() {
            return householdManager.householdForPetWithId(id = appState.currentPet.value?.id ?: return null)
        }

    val inboxFeedPager = InboxFeedPager()

    init {
        inboxFeedPager.initialize()
    }

    override fun onCleared() {
        inboxFeedPager.clear()
    }

    fun enableSocialFeatures() {
        viewModelScope.launch {
            try {
                // Tracked before the household checks, so the event is recorded even when no
                // mutation is sent.
                Segment.analytics.track(SocialEvent.SocialOptOutDisabled, SocialComponent.NotificationFeed)
                val household = currentHousehold ?: return@launch
                val id = household.id ?: return@launch
                val response = Apollo.client.mutate(
                    SetSocialOptedOutMutation(socialOptedOut = false, householdId = id)
                ).await()
                // Posts the value the server returned, not a literal false. Only ApolloException
                // is caught.
                response.data?.setSocialOptedOut?.let {
                    appState.isSociallyOptedOut.postValue(it.socialOptedOut)
                }
            } catch (e: ApolloException) { }
        }
    }
}
