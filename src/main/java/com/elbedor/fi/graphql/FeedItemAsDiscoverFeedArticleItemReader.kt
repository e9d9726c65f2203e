/*
 * Reader function for DiscoverFeedQuery.AsDiscoverFeedArticleItem; it forwards the ResponseReader
 * to that type's invoke factory and returns the result directly.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object FeedItemAsDiscoverFeedArticleItemReader : Function1<ResponseReader,
    DiscoverFeedQuery.AsDiscoverFeedArticleItem> {
  override fun invoke(reader: ResponseReader): DiscoverFeedQuery.AsDiscoverFeedArticleItem =
      DiscoverFeedQuery.AsDiscoverFeedArticleItem.invoke(reader)
}
