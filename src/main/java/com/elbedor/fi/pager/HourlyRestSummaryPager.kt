/*
 * Pages a pet's rest summaries from a GraphQL feed: each load queries with the stored cursor,
 * reads the first response to advance the cursor, then returns the responses mapped to
 * HourlyRestSummary lists.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.graphql.DailyRestSummariesQuery
import com.elbedor.fi.model.HourlyRestSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

class HourlyRestSummaryPager(val petId: String) : ActivityPager<HourlyRestSummary>() {

    override suspend fun loadInitialPage(): Flow<List<HourlyRestSummary>> {
        return loadNextPage()
    }

    override suspend fun loadNextPage(): Flow<List<HourlyRestSummary>> {
        val query = DailyRestSummariesQuery(petId, cursor = Input.fromNullable(nextCursor))
        val response = Apollo.client.query(query).toFlow()
        val flow = response.mapNotNull { it.data?.pet?.restSummaryFeed }

        // Waits for the first non-null feed so the cursor moves before the caller sees the page,
        // so the next call requests the following page.
        val page = flow.first()
        prepareNextPage(page)

        return flow.mapNotNull { it.restSummaries.map { HourlyRestSummary.from(it.fragments.dailyRestSummaryDetails)}}
    }

    private fun prepareNextPage(fromPage: DailyRestSummariesQuery.RestSummaryFeed) {
        nextCursor = fromPage.nextCursor
        // A null cursor marks the end of the feed and stops further paging.
        hasNext = fromPage.nextCursor != null
    }
}
