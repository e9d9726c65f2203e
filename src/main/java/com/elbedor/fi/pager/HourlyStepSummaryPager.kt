/*
 * Pages a pet's activity summaries as hourly step summaries. The first page comes from the current
 * daily summary query, which is fetched from the network first and then watched. Later pages come
 * from a cursor-based feed query. Each feed page that is read stores its cursor and hasNext flag
 * for the next call.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.networkFirstQueryThenWatch
import com.elbedor.fi.graphql.CurrentDailyActivitySummaryQuery
import com.elbedor.fi.graphql.DailyActivitySummariesQuery
import com.elbedor.fi.model.HourlyStepSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class HourlyStepSummaryPager(
    val petId: String
) : ActivityPager<HourlyStepSummary>() {
    private val initialQuery = CurrentDailyActivitySummaryQuery(petId)

    /**
     * Emits a one-item list each time the watched response carries summary details, and skips
     * responses that lack them.
     */
    override suspend fun loadInitialPage(): Flow<List<HourlyStepSummary>> =
        Apollo.client.networkFirstQueryThenWatch(initialQuery).toFlow().mapNotNull { response ->
            response.data?.pet?.currentActivitySummary?.fragments?.dailyActivitySummaryDetails
        }.map { currentActivitySummary ->
            listOf(HourlyStepSummary.from(currentActivitySummary))
        }

    override suspend fun loadNextPage(): Flow<List<HourlyStepSummary>> {
        val response = Apollo.client.query(
            DailyActivitySummariesQuery(
                petId = petId,
                cursor = Input.fromNullable(nextCursor)
            )
        ).toFlow().mapNotNull { response -> response.data?.pet?.activitySummaryFeed }
        // Waits for the first feed page, so the cursor and hasNext are updated before the flow is
        // returned.
        prepareNextPage(fromPage = response.first())

        return response.map { page ->
            page.activitySummaries.map {
                HourlyStepSummary.from(it.fragments.dailyActivitySummaryDetails)
            }
        }
    }

    private fun prepareNextPage(fromPage: DailyActivitySummariesQuery.ActivitySummaryFeed) {
        nextCursor = fromPage.nextCursor
        hasNext = fromPage.hasNext
    }

    /**
     * Reruns the first-page query and discards its result, and any exception it throws is
     * swallowed.
     */
    override suspend fun refreshFirstPage() {
        try {
            Apollo.client.query(initialQuery).await()
        } catch (e: Exception) {
            // ignore.
        }
    }
}
