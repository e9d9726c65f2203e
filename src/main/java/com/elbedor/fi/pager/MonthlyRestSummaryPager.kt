package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.graphql.RestSummariesQuery
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.model.MonthlyRestSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Used to page through multiple months of monthly rest summaries
 * @param petId The unique identifier of the pet whose summaries we are examining
 */
class MonthlyRestSummaryPager(
    val petId: String,
) : ActivityPager<MonthlyRestSummary>() {
    /**
     * Loads the first page of monthly rest summaries for this pet. We simply call the next page loader as the first
     * call.
     *
     * @return flow returning list of monthly rest summaries on initial load.
     */
    override suspend fun loadInitialPage(): Flow<List<MonthlyRestSummary>> {
        return loadNextPage()
    }

    /**
     * Loads the next page of monthly rest summaries starting at the current cursor
     *
     * @return flow returning list of monthly rest summaries for this page.
     */
    override suspend fun loadNextPage(): Flow<List<MonthlyRestSummary>> {
        // The query is built with nextCursor before prepareNextPage advances it, so this page
        // starts at the cursor left by the previous load.
        val pagedRestSummaryQuery = Apollo.client
            .query(
                RestSummariesQuery(
                    petId = petId,
                    period = ActivitySummaryPeriod.MONTHLY,
                    cursor = Input.fromNullable(nextCursor)
                )
            )

        val feedFlow = pagedRestSummaryQuery.toFlow()
            .mapNotNull { it.data?.pet?.restSummaryFeed }

        // first() suspends until the first response that has a feed, so the cursor and hasNext are
        // updated before this returns. If the flow completes without one, first() throws
        // NoSuchElementException.
        val initialResponse = feedFlow.first()
        prepareNextPage(fromPage = initialResponse)

        return feedFlow.map { pagedData ->
            pagedData.restSummaries.map { summary ->
                MonthlyRestSummary.from(summary.fragments.restSummaryDetails)
            }
        }
    }

    private fun prepareNextPage(fromPage: RestSummariesQuery.RestSummaryFeed) {
        this.nextCursor = fromPage.nextCursor
        // A null cursor marks the last page.
        this.hasNext = fromPage.nextCursor != null
    }

}
