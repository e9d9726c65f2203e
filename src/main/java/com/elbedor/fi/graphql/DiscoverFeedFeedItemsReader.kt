/*
 * Reads one list element as a DiscoverFeedQuery.FeedItem: it asks the ListItemReader for an object
 * and parses that object with DiscoverFeedFeedItemReader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DiscoverFeedFeedItemsReader : Function1<ResponseReader.ListItemReader, DiscoverFeedQuery.FeedItem> {
  override fun invoke(reader: ResponseReader.ListItemReader): DiscoverFeedQuery.FeedItem = reader.readObject(DiscoverFeedFeedItemReader)
}
