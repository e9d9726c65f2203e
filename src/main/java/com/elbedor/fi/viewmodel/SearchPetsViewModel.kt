/*
 * Drives a pet search screen. A text query held in a state flow picks one of two Apollo watches:
 * suggested pets when the query is blank, a handle search otherwise. Each watch turns its
 * responses into header and pet rows posted to one LiveData list. collectLatest cancels the
 * running watch whenever the query changes, so a superseded query stops posting. Dismissed pet ids
 * are kept in memory and in shared preferences, and they filter suggestion responses and the
 * current list.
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
import com.elbedor.fi.extensions.getObject
import com.elbedor.fi.extensions.putObject
import com.elbedor.fi.fragment.DiscoverFragment.SearchResultItem
import com.elbedor.fi.graphql.SearchPetsFiHandleQuery
import com.elbedor.fi.graphql.SuggestedPetsQuery
import com.elbedor.fi.graphql.type.SuggestedPetCategoryType
import com.elbedor.fi.model.PublicPetModel
import com.elbedor.fi.utils.Utils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SearchPetsViewModel : ViewModel() {

    /**
     * Starts empty, so the init block first watches suggestions. A state flow does not re-emit a
     * value equal to its current one, so setting the same query again does not restart the watch.
     */
    val searchQuery = MutableStateFlow("")

    private val _searchResults = MutableLiveData<List<SearchResultItem>>()
    val searchResults: LiveData<List<SearchResultItem>> = _searchResults

    /**
     * Loaded once at construction from the same key that setDismissedPetIds writes, so dismissals
     * persist across instances.
     */
    private var dismissedPetIds: Set<String> = Utils.sharedPreferences.getObject("suggestedPetsDismissedContacts", emptySet<String>())!!

    private fun setDismissedPetIds(value: Set<String>) {
        dismissedPetIds = value
        Utils.sharedPreferences.edit().putObject("suggestedPetsDismissedContacts", value).apply()
    }

    fun setPetFollowed(petId: String, followed: Boolean) {
        ApolloUtils.Pet.setFollowed(petId, followed)
    }

    /**
     * Filters the list already posted rather than querying again, removing only Pet rows with this
     * id; headers stay even if their section becomes empty. Requires a list to have been posted
     * before, because of value!!.
     */
    fun dismissPet(petId: String) = with(_searchResults) {
        setDismissedPetIds(dismissedPetIds + petId)
        postValue(value!!.filterNot { (it as? SearchResultItem.Pet)?.pet?.id == petId })
    }

    init {
        viewModelScope.launch {
            searchQuery
                // Debounce non-blank queries
                .onEach {
                    if (it.isNotBlank()) {
                        delay(200)
                    }
                }
                .collectLatest { query ->
                    if (query.isBlank()) {
                        watchSuggestions()
                    } else {
                        watchSearchPets(query)
                    }
                }
        }
    }

    private suspend fun watchSuggestions() {
        // An ApolloException ends this watch without touching the list; the next query change
        // starts a new watch.
        try {
            Apollo.client.cacheFirstQueryThenWatch(SuggestedPetsQuery())
                .toFlow()
                .collectLatest { response ->
                    processSuggestionsResponse(response)
                }
        } catch (e: ApolloException) {
            // Errors are ignored
        }
    }

    private fun processSuggestionsResponse(response: Response<SuggestedPetsQuery.Data>) {
        // A response with errors leaves the current list unchanged.
        if (response.hasErrors()) {
            return
        }

        // Dismissed ids are removed per category, then emptied categories are dropped. Example: a
        // category of three pets with one dismissed keeps two; a category with all pets dismissed
        // disappears, so its header is never emitted.
        val suggestionCategories = response.data!!
            .suggestedPets
            .suggestionCategories
            .map { category ->
                category.copy(
                    suggestedPets = category.suggestedPets.filter { suggestion ->
                        suggestion.fragments.suggestedPetProfile.strangerPet.fragments.strangerPetProfile.fragments.basePetProfile!!.id !in dismissedPetIds
                    }
                )
            }
            .filterNot { category ->
                category.suggestedPets.isEmpty()
            }
        val petListItems = suggestionCategories
            .flatMap { suggestionCategory ->
                val headerLabel = when (suggestionCategory.type) {
                    SuggestedPetCategoryType.NEARBY_PET -> "DOGS AROUND YOU"
                    SuggestedPetCategoryType.CONTACTS -> "BASED ON YOUR CONTACTS"
                    else -> null
                }
                val stringAnalyticsTag = when (suggestionCategory.type) {
                    SuggestedPetCategoryType.NEARBY_PET -> SearchResultItem.Origin.NEARBY
                    SuggestedPetCategoryType.CONTACTS -> SearchResultItem.Origin.CONTACT
                    else -> SearchResultItem.Origin.UNKNOWN
                }

                listOfNotNull(
                    headerLabel?.let { SearchResultItem.Header(it) },
                ) + suggestionCategory.suggestedPets.map { pet ->
                    val petProfile = pet.fragments.suggestedPetProfile
                    SearchResultItem.Pet(
                        PublicPetModel.fromStrangerPetProfile(petProfile.strangerPet.fragments.strangerPetProfile),
                        description = petProfile.suggestionContextString,
                        origin = stringAnalyticsTag
                    )
                }
            }
        // postValue allows this to run off the main thread; the newest posted list wins.
        _searchResults.postValue(petListItems)
    }

    private suspend fun watchSearchPets(query: String) {
        try {
            Apollo.client.cacheFirstQueryThenWatch(SearchPetsFiHandleQuery(Input.fromNullable(query)))
                .toFlow()
                .collectLatest { response ->
                    processSearchPetsResponse(response)
                }
        } catch (e: ApolloException) {
            // Errors are ignored
        }
    }

    private fun processSearchPetsResponse(response: Response<SearchPetsFiHandleQuery.Data>) {
        if (response.hasErrors()) {
            return
        }

        // The header is always first, so a search with no matches shows only the header. Dismissed
        // ids are not applied to search results.
        val suggestionCategories = listOf<SearchResultItem>(
            SearchResultItem.Header("Fi DOGS")
        ) + response.data!!
            .searchFiHandle
            .pets
            .map { pet ->
                SearchResultItem.Pet(
                    PublicPetModel.fromStrangerPetProfile(pet.fragments.strangerPetProfile),
                    description = null,
                    origin = SearchResultItem.Origin.SEARCH
                )
            }
        _searchResults.postValue(suggestionCategories)
    }

}
