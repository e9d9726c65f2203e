/*
 * Loads weekly rest summaries for one pet page by page through an Apollo query, advancing the
 * inherited cursor from each page's first result before returning it as models.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.graphql.RestSummariesQuery
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.model.DailyRestSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class DailyRestSummaryPager(val petId: String) : ActivityPager<DailyRestSummary>() {
    /**
     * This is the first page only while the cursor is still null, as after construction or
     * onCleared.
     */
    override suspend fun loadInitialPage(): Flow<List<DailyRestSummary>> {
        return loadNextPage()
    }

    override suspend fun loadNextPage(): Flow<List<DailyRestSummary>> {
        val flow = Apollo
            .client
            .query(
                RestSummariesQuery(
                    petId = petId,
                    period = ActivitySummaryPeriod.WEEKLY,
                    cursor = Input.fromNullable(nextCursor)
                )
            )
            .toFlow()
            .mapNotNull {
                it.data?.pet?.restSummaryFeed
            }

        // Save the next cursor for the next time
        prepareNextPage(flow.first())

        // The returned flow reruns the query built with the old cursor, so it yields this page
        // although the cursor already moved.
        return flow.map { it.restSummaries.map { summary -> summary.fragments.restSummaryDetails }.map { DailyRestSummary.from(it) } }
    }

    private fun prepareNextPage(fromPage: RestSummariesQuery.RestSummaryFeed) {
        this.nextCursor = fromPage.nextCursor
        // A null cursor marks the last page.
        this.hasNext = fromPage.nextCursor != null
    }
}
