/*
 * Adapts DiscoverFeedQuery.Photo.Fragments.invoke to Apollo's ResponseFieldMapper interface; map
 * forwards the reader without changes and returns the parsed fragments.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object PhotoFragmentsCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.Photo.Fragments> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Photo.Fragments = DiscoverFeedQuery.Photo.Fragments
      .invoke(responseReader)
}
