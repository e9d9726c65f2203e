/*
 * Exposes DiscoverFeedQuery.Article.Fragments parsing as an Apollo ResponseFieldMapper; map keeps
 * no state and only forwards its reader to the Fragments invoke factory.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object ArticleFragmentsCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.Article.Fragments> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Article.Fragments = DiscoverFeedQuery.Article.Fragments
      .invoke(responseReader)
}
