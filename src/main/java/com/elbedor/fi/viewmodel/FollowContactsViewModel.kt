/*
 * Publishes a live list of pets suggested from the user's contacts, and lets the screen follow or
 * unfollow a pet. On construction a coroutine in viewModelScope runs the suggested-pets query for
 * the CONTACTS category only and collects every response it emits. Each response becomes a flat
 * list of Pet entries posted to contacts, and a response with errors becomes an empty list.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toFlow
import com.apollographql.apollo.exception.ApolloException
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.ApolloUtils
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.fragment.FollowContactsFragment
import com.elbedor.fi.graphql.SuggestedPetsQuery
import com.elbedor.fi.graphql.type.SuggestedPetCategoryType
import com.elbedor.fi.model.PublicPetModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FollowContactsViewModel : ViewModel() {
    private val _contacts = MutableLiveData<List<FollowContactsFragment.Pet>>()
    /**
     * Renames the property getter on the JVM so it does not clash with the explicit getContacts()
     * below.
     */
    @get:JvmName("contacts")
    val contacts: LiveData<List<FollowContactsFragment.Pet>> = _contacts
    /**
     * Gives callers a getContacts() method that returns the same LiveData as the property.
     */
    fun getContacts(): LiveData<List<FollowContactsFragment.Pet>> = contacts

    init {
        viewModelScope.launch {
            watchSuggestions()
        }
    }

    /**
     * collectLatest cancels work on an older response when a newer one arrives, and collection
     * runs until viewModelScope is cancelled. An ApolloException ends the watch silently, and
     * contacts keeps its last posted value.
     */
    private suspend fun watchSuggestions() {
        val types = listOf(SuggestedPetCategoryType.CONTACTS)
        try {
            Apollo.client.cacheFirstQueryThenWatch(SuggestedPetsQuery(Input.fromNullable(types)))
                .toFlow()
                .collectLatest { processSuggestionsResponse(it) }
        } catch (e: ApolloException) {
        }
    }

    fun setPetFollowed(petId: String, followed: Boolean) {
        ApolloUtils.Pet.setFollowed(petId, followed)
    }

    /**
     * Categories with no pets are dropped, then each category's pets are mapped and the lists are
     * flattened in category order, so categories with 2, 0 and 1 pets give 3 entries. If a
     * response has no errors but null data, the !! throws.
     */
    private fun processSuggestionsResponse(response: Response<SuggestedPetsQuery.Data>) {
        if (response.hasErrors()) {
            _contacts.postValue(emptyList())
        } else {
            _contacts.postValue(response.data!!.suggestedPets.suggestionCategories
                .filter { it.suggestedPets.isNotEmpty() }
                .map { category ->
                    category.suggestedPets.map { pet ->
                        pet.fragments.suggestedPetProfile.let {
                            FollowContactsFragment.Pet(
                                PublicPetModel.fromStrangerPetProfile(it.strangerPet.fragments.strangerPetProfile),
                                it.suggestionContextString
                            )
                        }
                    }
                }.flatten()
            )
        }
    }
}
