/*
 * Pages through a feed of packs for one pet id and category, turning each GraphQL feed response
 * into list items. Both load methods query through the Apollo client's cache-first-then-watch call
 * and wait for the first feed to record where the next page starts. They then return a flow that
 * keeps mapping later emissions. The stored paging instruction is the only state shared between
 * calls, so loadInitialPage must run before loadNextPage, and onCleared resets it.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.cacheFirstQueryThenWatch
import com.elbedor.fi.graphql.BrowsePacksQuery
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.PackCategory
import com.elbedor.fi.graphql.type.PagingDirection
import com.elbedor.fi.graphql.type.PagingInstruction
import com.elbedor.fi.model.PackSearchHeader
import com.elbedor.fi.model.PackSearchItem
import com.elbedor.fi.model.PackSearchResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Defines a feed [Pager] implementation that can provide continuous [PackSearchResult] of
 * [Pack] for the given [category].
 *
 * @property category Filters the results to the given [PackCategory].
 */
class BrowsePacksPager(
    val petId: String,
    val category: PackCategory
) : FeedPager<PackSearchItem>() {
    /**
     * Cursor for the following page, rewritten by prepareNextPage after every load; null means no
     * further page is known.
     */
    private var nextPagingInstruction: PagingInstruction? = null

    override val hasNextPage: Boolean
        get() = (nextPagingInstruction != null)

    /**
     * Awaiting first() suspends until the query yields a feed, so hasNextPage is already correct
     * when this method returns.
     */
    override suspend fun loadInitialPage(): Flow<List<PackSearchItem>> {
        val feedFlow = Apollo.client
            .cacheFirstQueryThenWatch(
                BrowsePacksQuery(petId = petId, category = category)
            )
            .toFlow()
            .mapNotNull { response -> response.data?.browsePopularPacks?.packFeed }
        feedFlow.first().let { feedData ->
            prepareNextPage(feedData.pageInfo.fragments.pageInfoDetails)
        }
        // The first page is preceded by a header naming the category
        return feedFlow.map { feedData ->
            listOf<PackSearchItem>(
                PackSearchHeader(id = "packs:all",
                    title = "POPULAR " + when (category) {
                        // Example: BREED gives the title "POPULAR BREEDS", and any category other
                        // than BREED or GEO gives "POPULAR PACKS".
                        PackCategory.BREED -> "BREEDS"
                        PackCategory.GEO -> "REGIONS"
                        else -> "PACKS"
                    })
            ) + feedData.packs.map { item -> PackSearchResult.from(item) }
        }
    }

    /**
     * Requests the page after the cursor saved by the previous load, then advances that cursor in
     * the same way; unlike the first page, these items carry no header.
     */
    override suspend fun loadNextPage(): Flow<List<PackSearchItem>> {
        val feedFlow = Apollo.client
            .cacheFirstQueryThenWatch(
                BrowsePacksQuery(
                    petId = petId,
                    category = category,
                    pagingInstruction = Input.fromNullable(nextPagingInstruction)
                )
            )
            .toFlow()
            .mapNotNull { response -> response.data?.browsePopularPacks?.packFeed }
        feedFlow.first().let { feedData ->
            prepareNextPage(feedData.pageInfo.fragments.pageInfoDetails)
        }
        return feedFlow.map { feedData ->
            feedData.packs.map { item -> PackSearchResult.from(item) }
        }
    }

    override fun onCleared() {
        nextPagingInstruction = null
    }

    private fun prepareNextPage(fromPageInfo: PageInfoDetails) {
        val endCursor = fromPageInfo.endCursor
        // A null end cursor clears the instruction, which makes hasNextPage false and ends paging.
        nextPagingInstruction = if (endCursor == null) null else PagingInstruction(
            cursor = endCursor,
            direction = PagingDirection.BACKWARD
        )
    }
}
