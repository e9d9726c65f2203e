/*
 * Stateless singleton mapper: Apollo hands map a ResponseReader, and map returns whatever
 * DiscoverFeedQuery.AsDiscoverFeedArticleItem.invoke builds from that reader, so all parsing rules
 * live there.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object AsDiscoverFeedArticleItemCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.AsDiscoverFeedArticleItem> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.AsDiscoverFeedArticleItem =
      DiscoverFeedQuery.AsDiscoverFeedArticleItem.invoke(responseReader)
}
