/*
 * Loads a pack's member ranking feed over GraphQL through Apollo, page by page, and turns each
 * member into a PetWithRankingModel. The first page can be anchored on adjacentPetId, which makes
 * paging possible in both directions. Each load reads the page info from the first emitted feed
 * and stores cursors and has-more flags before it returns the mapped flow. The server pages in the
 * opposite direction to this pager, so "next" pages backward from the end cursor and "previous"
 * pages forward from the start cursor. onCleared resets the cursors so that loading can start
 * again from the first page.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQuery
import com.elbedor.fi.graphql.PackRankingFeedQuery
import com.elbedor.fi.graphql.fragment.PageInfoDetails
import com.elbedor.fi.graphql.type.PackAgeFilter
import com.elbedor.fi.graphql.type.PagingDirection
import com.elbedor.fi.graphql.type.PagingInstruction
import com.elbedor.fi.model.PackRankModel
import com.elbedor.fi.model.PartialPublicPetModel
import com.elbedor.fi.model.PetWithRankingModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class PackRankingsPager(
    val packId: String,
    val ageFilter: PackAgeFilter,
    val adjacentPetId: String? = null,
) : FeedPager<PetWithRankingModel>() {
    override val prefetchDistance = 100
    private var hasNext = true
    private var nextPagingInstruction: PagingInstruction? = null
    private var hasPrev = true
    /**
     * Backward paging is offered only when the first page is anchored on a specific pet.
     */
    override val prevPagingEnabled = adjacentPetId != null
    private var prevPagingInstruction: PagingInstruction? = null

    override suspend fun loadInitialPage(): Flow<List<PetWithRankingModel>> {
        val flow: Flow<PackRankingFeedQuery.PackMemberFeed> = Apollo.client.networkFirstQuery(
            PackRankingFeedQuery(
                packId,
                ageFilter,
                adjacentPetId = Input.fromNullable(adjacentPetId)
            )
        )
            .toFlow()
            .mapNotNull {
                // Responses without data or without a feed are dropped, so first() waits for the
                // first response that actually carries a feed.
                it.data?.packMemberFeed
            }

        // The first page sets both cursors, because an anchored page can have members on either
        // side.
        flow.first().pageInfo.fragments.pageInfoDetails.apply {
            // page is backwards
            prepareNextPage(this)
            preparePrevPage(this)
        }

        return flow.map {
            processRankings(it.members)
        }
    }

    override suspend fun loadNextPage(): Flow<List<PetWithRankingModel>> {
        val flow: Flow<PackRankingFeedQuery.PackMemberFeed> = Apollo.client.networkFirstQuery(
            PackRankingFeedQuery(
                packId,
                ageFilter,
                pagingInstruction = Input.fromNullable(nextPagingInstruction)
            )
        )
            .toFlow()
            .mapNotNull {
                it.data?.packMemberFeed
            }

        // Only the next-side cursor moves here, and the previous-side cursor keeps whatever the
        // last initial or previous load stored.
        flow.first().pageInfo.fragments.pageInfoDetails.apply {
            // page is backwards
            prepareNextPage(this)
        }

        return flow.map {
            processRankings(it.members)
        }
    }

    override suspend fun loadPrevPage(): Flow<List<PetWithRankingModel>> {
        val flow: Flow<PackRankingFeedQuery.PackMemberFeed> = Apollo.client.networkFirstQuery(
            PackRankingFeedQuery(
                packId,
                ageFilter,
                pagingInstruction = Input.fromNullable(prevPagingInstruction)
            )
        )
            .toFlow()
            .mapNotNull {
                it.data?.packMemberFeed
            }

        flow.first().pageInfo.fragments.pageInfoDetails.apply {
            // page is backwards
            preparePrevPage(this)
        }

        return flow.map {
            processRankings(it.members)
        }
    }

    override fun onCleared() {
        hasNext = true
        // After a reset, previous pages count as available only when the pager is anchored on a
        // pet.
        hasPrev = adjacentPetId != null
        nextPagingInstruction = null
        prevPagingInstruction = null
    }

    override val hasNextPage: Boolean
        get() = hasNext

    override val hasPrevPage: Boolean
        get() = hasPrev

    private fun prepareNextPage(fromPageInfo: PageInfoDetails) {
        // Paging on requires a usable cursor: with hasNextPage true and endCursor null, hasNext
        // becomes false and the instruction becomes null.
        hasNext = fromPageInfo.hasNextPage && fromPageInfo.endCursor != null
        nextPagingInstruction = fromPageInfo.endCursor?.let {
            PagingInstruction(
                it,
                PagingDirection.BACKWARD
            )
        }
    }

    private fun preparePrevPage(fromPageInfo: PageInfoDetails) {
        // This mirrors prepareNextPage, using the start cursor and the FORWARD direction.
        hasPrev = fromPageInfo.hasPreviousPage && fromPageInfo.startCursor != null
        prevPagingInstruction = fromPageInfo.startCursor?.let {
            PagingInstruction(
                it,
                PagingDirection.FORWARD
            )
        }
    }

    /**
     * Members whose ranking or ranking details are missing get a default PackRankModel(), so every
     * member still produces exactly one model.
     */
    fun processRankings(members: List<PackRankingFeedQuery.Member>) = members.map {
        PetWithRankingModel(
            PartialPublicPetModel.from(it.pet.fragments.partialStrangerPetProfile),
            it.ranking?.fragments?.packRankingDetails?.let { rankingFragment ->
                PackRankModel.from(
                    rankingFragment
                )
            } ?: PackRankModel()
        )
    }
}
