/*
 * Turns a pet's weekly activity summaries, fetched over Apollo GraphQL, into pages of
 * DailyStepSummary. The initial page comes from the current-summary query. Later pages come from
 * the feed query keyed by nextCursor. Each call to loadNextPage waits for the feed's first result
 * and stores its cursor and hasNext before returning the mapped flow.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.graphql.ActivitySummariesQuery
import com.elbedor.fi.graphql.CurrentActivitySummaryQuery
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.model.DailyStepSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class DailyStepSummaryPager(val petId: String) : ActivityPager<DailyStepSummary>() {

    private val initialQuery = CurrentActivitySummaryQuery(petId, ActivitySummaryPeriod.WEEKLY)

    /**
     * Emissions without summary data are dropped, and every other emission becomes a one-item
     * list.
     */
    override suspend fun loadInitialPage(): Flow<List<DailyStepSummary>> =
        Apollo.client
            .networkFirstQueryThenWatch(initialQuery)
            .toFlow()
            .mapNotNull { it.data?.pet?.currentActivitySummary?.fragments?.activitySummaryDetails }
            .map { listOf(DailyStepSummary.from(it)) }

    override suspend fun loadNextPage(): Flow<List<DailyStepSummary>> {
        val query = ActivitySummariesQuery(
            petId,
            ActivitySummaryPeriod.WEEKLY,
            cursor = Input.fromNullable(nextCursor)
        )
        // The first page of the feed is awaited to update the cursor before the flow is handed out
        val flow = Apollo.client
            .query(query)
            .toFlow()
            .mapNotNull { it.data?.pet?.activitySummaryFeed }
            .let { it.also { prepareNextPage(it.first()) } }

        // Each feed page maps to one summary per entry in activitySummaries, kept in feed order.
        return flow.map { page ->
            page.activitySummaries
                .map { it.fragments.activitySummaryDetails }
                .map(DailyStepSummary.Companion::from)
        }
    }

    override suspend fun refreshFirstPage() {
        // The response is discarded and any exception is swallowed, so callers never see a failed
        // refresh.
        try {
            Apollo.client
                .query(initialQuery)
                .await()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Stores the cursor that the next loadNextPage call sends as its query input.
     */
    private fun prepareNextPage(fromPage: ActivitySummariesQuery.ActivitySummaryFeed) {
        nextCursor = fromPage.nextCursor
        hasNext = fromPage.hasNext
    }
}
