/*
 * Adapts the DiscoverFeedQuery.Article.invoke factory to Apollo's ResponseFieldMapper interface,
 * passing the ResponseReader straight through unchanged.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object ArticleCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.Article> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Article = DiscoverFeedQuery.Article
      .invoke(responseReader)
}
