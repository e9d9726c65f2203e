/*
 * Adapts the generated DiscoverFeedQuery.Data factory to Apollo's ResponseFieldMapper, so parsing
 * a response builds the query's data object from a reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * A [ResponseFieldMapper] for [DiscoverFeedQuery.Data]
 */
class DataResponseFieldMapper : ResponseFieldMapper<DiscoverFeedQuery.Data> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Data =
      DiscoverFeedQuery.Data.invoke(responseReader)
}
