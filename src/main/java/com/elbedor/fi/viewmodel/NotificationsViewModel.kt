/*
 * Loads the current user's notification settings from a network-first query when the view model is
 * created and exposes them as LiveData: the user's news flag and one entry per household with at
 * least one pet that has a device. Each response also stores the user id, which
 * setFiNewsNotificationsEnabled needs, so that setter must run only after a response has arrived.
 * Both setters send their mutations without a callback and do not change the LiveData themselves.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQuery
import com.elbedor.fi.graphql.NotificationsOverviewQuery
import com.elbedor.fi.graphql.SetFiNewsNotificationsEnabledMutation
import com.elbedor.fi.graphql.SetSocialOptedOutMutation
import com.elbedor.fi.graphql.type.UserHouseholdRole
import com.elbedor.fi.model.HouseholdNotifications
import com.elbedor.fi.model.PetIdAndName
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NotificationsViewModel : ViewModel() {
    private val _fiNewsNotificationsEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val fiNewsNotificationsEnabled: LiveData<Boolean> = _fiNewsNotificationsEnabled

    /**
     * Starts as an empty list, so observers get a value before the query answers.
     */
    private val _households: MutableLiveData<List<HouseholdNotifications>> =
        MutableLiveData(emptyList())
    val households: LiveData<List<HouseholdNotifications>> = _households

    /**
     * Set only from a query response; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userId: String

    init {
        viewModelScope.launch {
            try {
                // collectLatest cancels handling of an older emission when a newer one arrives; a
                // response with null data or null currentUser leaves every value unchanged.
                Apollo.client.networkFirstQuery(NotificationsOverviewQuery())
                    .toFlow().collectLatest { response ->
                        response.data?.let { data ->
                            data.currentUser?.let { currentUser ->
                                userId = currentUser.id
                                _fiNewsNotificationsEnabled.value = currentUser.fiNewsNotificationsEnabled
                                // Pets without a device are dropped, then households left with no
                                // pets are removed; for example, a household whose only pet has no
                                // device does not appear at all.
                                val householdNotifications = currentUser.userHouseholds.map { userHousehold ->
                                    HouseholdNotifications(
                                        householdId = userHousehold.household.id,
                                        pets = userHousehold.household.pets
                                            .filter { it.device != null }
                                            .map { PetIdAndName(it.id, it.name) },
                                        isOwner = userHousehold.householdRole == UserHouseholdRole.OWNER,
                                        isSocialOptedOut = userHousehold.household.socialOptedOut
                                    )
                                }.filter { householdNotifications -> householdNotifications.pets.isNotEmpty() }
                                _households.value = householdNotifications
                            }
                        }
                    }
            } catch (ignored: Exception) {
                // Query failures are ignored; the previous values stay
            }
        }
    }

    /**
     * The opt-in flag is inverted for the mutation: optIn = true sends socialOptedOut = false.
     */
    fun setSocialOptedIn(householdId: String, optIn: Boolean) {
        Apollo.client.mutate(
            SetSocialOptedOutMutation(socialOptedOut = !optIn, householdId = householdId)
        ).enqueue(null)
    }

    /**
     * Depends on userId from an earlier query response.
     */
    fun setFiNewsNotificationsEnabled(enabled: Boolean) {
        Apollo.client.mutate(
            SetFiNewsNotificationsEnabledMutation(enabled = enabled, userId = userId)
        ).enqueue(null)
    }
}
