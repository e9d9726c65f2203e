/*
 * Fetches feed items from the shared Apollo client, suspending until the query completes, and
 * returns the response once throwIfHasErrors has checked it.
 */
package com.elbedor.fi.fragment

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.await
import com.elbedor.fi.apollo.Apollo
import com.elbedor.fi.apollo.throwIfHasErrors
import com.elbedor.fi.graphql.FiFeedQuery
import com.elbedor.fi.graphql.type.PagingInstruction

internal suspend fun loadFeedItems(pagingInstruction: PagingInstruction): Response<FiFeedQuery.Data> {
  // The paging instruction is passed as a defined query input.
  val response = Apollo.client.query(FiFeedQuery(Input.fromNullable(pagingInstruction))).await()
  return response.throwIfHasErrors()
}
