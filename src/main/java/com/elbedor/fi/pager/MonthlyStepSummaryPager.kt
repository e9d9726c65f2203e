/*
 * Pages monthly step summaries for one pet by combining a cursor-based feed query with a watched
 * query for the current month. The first page fetches two past summaries, stores the feed's cursor
 * and hasNext, then emits the current summary followed by those past ones each time the watched
 * result changes. Later pages reuse the stored cursor with no limit.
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
import com.elbedor.fi.model.MonthlyStepSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.single

class MonthlyStepSummaryPager(val petId: String): ActivityPager<MonthlyStepSummary>() {

    private val initialQuery: CurrentActivitySummaryQuery =
        CurrentActivitySummaryQuery(petId = petId, period = ActivitySummaryPeriod.MONTHLY)

    override suspend fun loadInitialPage(): Flow<List<MonthlyStepSummary>> {
        // single() expects exactly one feed response; the past summaries are captured once here,
        // so only the current summary changes in later emissions.
        val currentFeed = requestMoreData(2).single()
        prepareNextPage(currentFeed)
        val currentActivities = currentFeed.activitySummaries.map { it.fragments.activitySummaryDetails }
        return Apollo.client.networkFirstQueryThenWatch(initialQuery)
            .toFlow()
            .mapNotNull { it.data?.pet?.currentActivitySummary?.fragments?.activitySummaryDetails }
            .map { currentActivity ->
                val allActivities = listOf(currentActivity) + currentActivities
                allActivities.map { MonthlyStepSummary.from(it) }
            }
    }

    override suspend fun loadNextPage(): Flow<List<MonthlyStepSummary>> {
        val moreDataFlow = requestMoreData()
        // The cursor and hasNext are advanced from the first response before the flow is returned,
        // so a following call asks for the page after this one.
        val nextFeed = moreDataFlow.first()
        prepareNextPage(nextFeed)
        return moreDataFlow.map { response ->
            response.activitySummaries.map {
                MonthlyStepSummary.from(it.fragments.activitySummaryDetails)
            }
        }
    }

    /**
     * The cursor is read from nextCursor when the query is built, so prepareNextPage must run
     * between calls to move through the feed.
     */
    private fun requestMoreData(
        limit: Int? = null
    ): Flow<ActivitySummariesQuery.ActivitySummaryFeed> = Apollo.client
        .query(
            ActivitySummariesQuery(
                petId = petId,
                period = ActivitySummaryPeriod.MONTHLY,
                limit = Input.fromNullable(limit),
                cursor = Input.fromNullable(nextCursor)
            )
        )
        .toFlow()
        .mapNotNull { it.data?.pet?.activitySummaryFeed }

    private fun prepareNextPage(fromPage: ActivitySummariesQuery.ActivitySummaryFeed) {
        nextCursor = fromPage.nextCursor
        hasNext = fromPage.hasNext
    }

    /**
     * Any exception is swallowed and the response is discarded; the call only re-runs the
     * current-summary query.
     */
    override suspend fun refreshFirstPage() =
        try {
            Apollo.client.query(initialQuery).await()
            Unit
        } catch (error: Exception) {
            Unit
        }

}
