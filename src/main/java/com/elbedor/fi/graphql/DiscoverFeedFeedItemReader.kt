/*
 * Function object that parses one DiscoverFeedQuery.FeedItem by delegating the whole
 * ResponseReader to FeedItem.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DiscoverFeedFeedItemReader : Function1<ResponseReader, DiscoverFeedQuery.FeedItem> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.FeedItem = DiscoverFeedQuery.FeedItem.invoke(reader)
}
