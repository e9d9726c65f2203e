/*
 * Parses a DiscoverFeedQuery.AsDiscoverFeedPhotoItem from a ResponseReader by calling
 * AsDiscoverFeedPhotoItem.invoke, holding no state between calls.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object FeedItemAsDiscoverFeedPhotoItemReader : Function1<ResponseReader,
    DiscoverFeedQuery.AsDiscoverFeedPhotoItem> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.AsDiscoverFeedPhotoItem =
      DiscoverFeedQuery.AsDiscoverFeedPhotoItem.invoke(reader)
}
