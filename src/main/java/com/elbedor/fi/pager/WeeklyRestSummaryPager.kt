/*
 * Pages a pet's rest summaries from a GraphQL feed and turns each page into WeeklyRestSummary
 * models. Each load runs a RestSummariesQuery as a flow and skips emissions that have no feed. It
 * reads the first feed to store the cursor for the next call, then returns the mapped flow.
 * loadNextPage depends on nextCursor having been set by an earlier load.
 */
package com.elbedor.fi.pager

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toFlow
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.graphql.RestSummariesQuery
import com.elbedor.fi.graphql.type.ActivitySummaryPeriod
import com.elbedor.fi.model.WeeklyRestSummary
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

@ExperimentalCoroutinesApi
class WeeklyRestSummaryPager(val petId: String) : ActivityPager<WeeklyRestSummary>() {
  override suspend fun loadInitialPage(): Flow<List<WeeklyRestSummary>> {
    val result = Apollo.client
      .query(
        RestSummariesQuery(
          petId = petId,
          period = ActivitySummaryPeriod.MONTHLY
        )
      )
      .toFlow()
      .mapNotNull { result -> result.data?.pet?.restSummaryFeed }

    // first() suspends until a feed arrives, so the paging state is updated before this method
    // returns.
    prepareNextPage(result.first())

    // Only index 0 gets true, so items A, B, C map to true, false, false.
    return result.map { feed ->
      feed.restSummaries.map { summary -> summary.fragments.restSummaryDetails }
        .mapIndexed { index, summary ->
          WeeklyRestSummary.from(summary, index == 0)
        }
    }
  }

  override suspend fun loadNextPage(): Flow<List<WeeklyRestSummary>> {
    val result = Apollo.client
      .query(
        RestSummariesQuery(
          petId = petId,
          period = ActivitySummaryPeriod.MONTHLY,
          cursor = Input.fromNullable(nextCursor)
        )
      )
      .toFlow()
      .mapNotNull { result -> result.data?.pet?.restSummaryFeed }

    prepareNextPage(result.first())

    // True only for the last item when no cursor follows: with three items and a null nextCursor,
    // only index 2 is flagged.
    return result.map { feed ->
      feed.restSummaries.mapIndexed { index, summary ->
        WeeklyRestSummary.from(summary.fragments.restSummaryDetails, index == feed.restSummaries.size -1 && feed.nextCursor == null)
      }
    }
  }

  /**
   * A null nextCursor sets hasNext to false, which ends paging.
   */
  private fun prepareNextPage(fromPage: RestSummariesQuery.RestSummaryFeed) {
    nextCursor = fromPage.nextCursor
    hasNext = fromPage.nextCursor != null
  }
}
