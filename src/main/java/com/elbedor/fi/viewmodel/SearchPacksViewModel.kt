/*
 * Backs a pack search screen for one pet by merging suggested packs, two category pagers (breed
 * and geo) and live search results into a single `items` list. Text typed into `searchQuery` goes
 * through `handleSearch`: a blank query restores the default list, and any other query starts a
 * watched search. The `_items` mediator chooses between default content and search results
 * depending on whether the current query is blank. Changing `currentCategory` rebuilds the
 * defaults and picks which pager `browseMorePacks` advances. `joinPack` runs a mutation, refetches
 * the pack and feed queries, and reports its outcome through its own LiveData.
 */
package com.elbedor.fi.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.graphql.JoinPackMutation
import com.elbedor.fi.graphql.PackFeedQuery
import com.elbedor.fi.graphql.PackQuery
import com.elbedor.fi.graphql.SearchPacksQuery
import com.elbedor.fi.graphql.SuggestedPacksQuery
import com.elbedor.fi.graphql.type.PackCategory
import com.elbedor.fi.model.PackSearchHeader
import com.elbedor.fi.model.PackSearchItem
import com.elbedor.fi.model.PackSearchResult
import com.elbedor.fi.pager.BrowsePacksPager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch

/**
 * Every query and mutation sent from here carries `actingPetId`.
 */
class SearchPacksViewModel(val actingPetId: String) : ViewModel() {
    private val _suggestedPacks: MutableLiveData<List<PackSearchItem>> = MutableLiveData()
    /**
     * Kept so a newer query can cancel the previous search watch before starting its own.
     */
    private var searchJob: Job? = null
    private val _searchResults: MutableLiveData<List<PackSearchItem>> = MutableLiveData()
    private val _items: MediatorLiveData<List<PackSearchItem>> = MediatorLiveData()
    private val browseBreedPacksPager = BrowsePacksPager(actingPetId, category = PackCategory.BREED)
    private val browseGeoPacksPager = BrowsePacksPager(actingPetId, category = PackCategory.GEO)

    val searchQuery: MutableStateFlow<String> = MutableStateFlow("")
    val items: LiveData<List<PackSearchItem>>
        get() = _items
    /**
     * Starts at BREED. Only BREED and GEO are handled; any other value makes `currentPager` and
     * the search header throw.
     */
    val currentCategory: MutableLiveData<PackCategory> = MutableLiveData(PackCategory.BREED)
    /**
     * Held in a field so `onCleared` can remove the same instance that `observeForever`
     * registered.
     */
    private val currentCategoryObserver = Observer<PackCategory> { setDefaultItems() }

    /**
     * Resolved on every access, so it follows `currentCategory`; after switching to GEO,
     * `browseMorePacks` pages the geo pager.
     */
    private val currentPager
        get() = when (currentCategory.value) {
            PackCategory.BREED -> browseBreedPacksPager
            PackCategory.GEO -> browseGeoPacksPager
            else -> throw IllegalArgumentException("Unsupported category")
        }

    init {
        viewModelScope.launch {
            // Debounce non-blank queries before searching
            searchQuery
                .onEach {
                    // Blank values skip the wait, so clearing the box restores the defaults at
                    // once. Because `StateFlow` keeps only its latest value, keystrokes made
                    // during the 200 ms wait are collapsed.
                    if (it.isNotBlank()) {
                        delay(200)
                    }
                }
                .collectLatest(::handleSearch)
        }

        viewModelScope.launch {
            try {
                // Watches suggestions for the whole ViewModel lifetime; each cached or network
                // response replaces the suggestion list.
                networkFirstQueryThenWatch(
                    Apollo.client,
                    SuggestedPacksQuery(petId = actingPetId),
                )
                    .toFlow()
                    .collectLatest { response ->
                        val packs =
                            response.data
                                ?.suggestedPacks
                                ?.packs
                                ?.map { PackSearchResult.from(it) }
                                ?: return@collectLatest

                        val suggestedHeader = PackSearchHeader(
                            id = "packs:suggestions",
                            title = "SUGGESTED REGIONS",
                        )

                        // An empty response posts an empty list rather than a lone header.
                        _suggestedPacks.postValue(if (packs.isNotEmpty()) listOf(suggestedHeader) + packs else emptyList())
                    }
            } catch (_: Exception) {
            }
        }

        // Default sources ignore updates while a non-blank query is active, so a pager page
        // arriving mid-search does not overwrite the results.
        _items.addSource(_suggestedPacks) {
            if (searchQuery.value.isNotBlank()) return@addSource
            setDefaultItems()
        }
        _items.addSource(browseBreedPacksPager.list) {
            if (searchQuery.value.isNotBlank()) return@addSource
            setDefaultItems()
        }
        _items.addSource(browseGeoPacksPager.list) {
            if (searchQuery.value.isNotBlank()) return@addSource
            setDefaultItems()
        }
        // Results are dropped once the query is blank, so a late response cannot replace the
        // restored defaults.
        _items.addSource(_searchResults) {
            if (searchQuery.value.isBlank()) return@addSource
            _items.value = it
        }
        // Has no lifecycle owner, so it must be removed in `onCleared`. Because `currentCategory`
        // already holds a value, `setDefaultItems` also runs immediately on registration.
        currentCategory.observeForever(currentCategoryObserver)

        // Both pagers are started up front, whichever category is selected.
        browseBreedPacksPager.initialize()
        browseGeoPacksPager.initialize()
    }

    override fun onCleared() {
        super.onCleared()
        currentCategory.removeObserver(currentCategoryObserver)
        browseBreedPacksPager.clear()
        browseGeoPacksPager.clear()
    }

    /**
     * Asks the pager that matches `currentCategory` for its next page.
     */
    fun browseMorePacks() = currentPager.forceRequestNextPage()

    /**
     * Each call returns a fresh LiveData that starts as Loading and ends as `Success(null)` or
     * `Failure`.
     */
    fun joinPack(packId: String): LiveData<Result<Any?>> {
        val result =
            MutableLiveData<Result<Any?>>(
                Result.Loading(),
            )

        viewModelScope.launch {
            try {
                Apollo.client
                    .mutate(
                        JoinPackMutation(
                            petId = actingPetId,
                            packId = packId,
                        ),
                    )
                    .toBuilder()
                    .refetchQueries(
                        listOf(
                            PackQuery(
                                petId = actingPetId,
                                packId = packId,
                            ),
                            PackFeedQuery(
                                petId = actingPetId,
                            ),
                        ),
                    ).build()
                    .toFlow()
                    .single()

                // `single()` suspends until the flow completes and throws unless exactly one
                // response arrives; the catch turns any such error into `Failure`.
                result.postValue(Result.Success(null))
            } catch (e: Exception) {
                result.postValue(Result.Failure())
            }
        }

        return result
    }

    private fun setDefaultItems() {
        // Suggestions come first only in GEO. For example, BREED with 5 breed packs yields those 5
        // items, while GEO yields the suggestion header and packs followed by the geo pager list.
        // It assigns `value` directly, so it must run on the main thread.
        _items.value = _suggestedPacks.value.takeIf { currentCategory.value == PackCategory.GEO }.orEmpty() + currentPager.list.value.orEmpty()
    }

    private fun handleSearch(query: String) {
        if (query.isBlank()) {
            setDefaultItems()
        } else {
            launchSearchJob(query)
        }
    }

    private fun launchSearchJob(query: String) {
        // Cancelling first keeps a single watch alive, so an older query's watch stops emitting.
        searchJob?.cancel()

        searchJob =
            viewModelScope.launch {
                try {
                    // The category is read once when the search starts; changing it later does not
                    // rerun the search until `searchQuery` changes.
                    networkFirstQueryThenWatch(
                        Apollo.client,
                        SearchPacksQuery(
                            petId = actingPetId,
                            query = query,
                            category = currentCategory.value!!,
                        ),
                    )
                        .toFlow()
                        .collectLatest { response ->
                            val packs =
                                response.data
                                    ?.searchPacks
                                    ?.packFeed
                                    ?.packs
                                    ?.map { PackSearchResult.from(it) }
                                    ?: return@collectLatest
                            // This is read at response time, not at launch.
                            val resultsHeaderTitle =
                                when (currentCategory.value) {
                                    PackCategory.BREED -> "BREEDS"
                                    PackCategory.GEO -> "REGIONS"
                                    else -> throw IllegalArgumentException("Unsupported category")
                                }

                            val resultsHeader = PackSearchHeader(
                                id = "packs:results",
                                title = resultsHeaderTitle,
                            )

                            // As with suggestions, empty results post an empty list with no
                            // header.
                            _searchResults.postValue(if (packs.isNotEmpty()) listOf(resultsHeader) + packs else emptyList())
                        }
                } catch (e: Exception) {
                    // Cancellation by a newer search is not treated as failure; any other error
                    // clears the results.
                    if (e !is CancellationException) _searchResults.postValue(emptyList())
                }
            }
    }
}
