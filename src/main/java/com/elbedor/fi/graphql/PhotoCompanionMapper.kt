/*
 * Singleton Apollo mapper that builds a DiscoverFeedQuery.Photo by passing the ResponseReader to
 * Photo.invoke, adding no logic of its own.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object PhotoCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.Photo> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Photo = DiscoverFeedQuery.Photo
      .invoke(responseReader)
}
