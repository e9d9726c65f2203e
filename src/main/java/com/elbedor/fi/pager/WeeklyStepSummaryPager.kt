/*
 * Pages a pet's monthly activity summaries into WeeklyStepSummary lists for an ActivityPager. The
 * first page maps the current-summary query, which is run network-first and then watched, into a
 * single-item list. Later pages come from the summaries feed keyed by nextCursor, and each fetched
 * feed updates nextCursor and hasNext before its items are mapped.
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
import com.elbedor.fi.model.WeeklyStepSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class WeeklyStepSummaryPager(val petId: String) : ActivityPager<WeeklyStepSummary>() {

    private val initialQuery =
        CurrentActivitySummaryQuery(
            petId = petId,
            period = ActivitySummaryPeriod.MONTHLY
        )

    override suspend fun loadInitialPage(): Flow<List<WeeklyStepSummary>> {
        return Apollo.client.networkFirstQueryThenWatch(initialQuery)
            .toFlow()
            .mapNotNull {
                // A null anywhere in this chain drops that response instead of emitting.
                it.data?.pet?.currentActivitySummary?.fragments?.activitySummaryDetails
            }.map {
                listOf(WeeklyStepSummary.from(summary = it, fillStartWeekIfPartial = true))
            }
    }

    override suspend fun loadNextPage(): Flow<List<WeeklyStepSummary>> {
        val feed =
            Apollo.client.query(
                ActivitySummariesQuery(
                    petId = petId,
                    period = ActivitySummaryPeriod.MONTHLY,
                    cursor = Input.fromNullable(nextCursor)
                )
            ).toFlow().mapNotNull { it.data?.pet?.activitySummaryFeed }

        // Waits for the first feed and stores its cursor and hasNext before mapping, so the next
        // call requests the following page.
        prepareNextPage(feed.first())

        return feed.map {
            // With three summaries and hasNext false, only index 2 gets its partial start week
            // filled.
            it.activitySummaries.mapIndexed { index, summary ->
                WeeklyStepSummary.from(
                    summary = summary.fragments.activitySummaryDetails,
                    // last loaded item if last page
                    fillStartWeekIfPartial = (index == it.activitySummaries.size - 1) && !it.hasNext
                )
            }
        }
    }

    private fun prepareNextPage(fromPage: ActivitySummariesQuery.ActivitySummaryFeed) {
        nextCursor = fromPage.nextCursor
        hasNext = fromPage.hasNext
    }

    override suspend fun refreshFirstPage() {
        try {
            // Failures are swallowed, so a refresh never throws to its caller.
            Apollo.client.query(initialQuery).await()
        } catch (e: Exception) {
            // ignore
        }
    }
}
