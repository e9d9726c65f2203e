/*
 * Apollo ResponseFieldMapper for DiscoverFeedQuery.FeedItem; map does nothing beyond handing its
 * reader to FeedItem.invoke and returning the built item.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object FeedItemCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.FeedItem> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.FeedItem = DiscoverFeedQuery.FeedItem
      .invoke(responseReader)
}
