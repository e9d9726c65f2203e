/*
 * Singleton ResponseFieldMapper whose map hands the reader to
 * DiscoverFeedQuery.DiscoverFeed.invoke and returns that result without further processing.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object DiscoverFeedCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.DiscoverFeed> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.DiscoverFeed = DiscoverFeedQuery.DiscoverFeed
      .invoke(responseReader)
}
