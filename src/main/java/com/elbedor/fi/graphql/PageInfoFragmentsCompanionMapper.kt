/*
 * Stateless ResponseFieldMapper for DiscoverFeedQuery.PageInfo.Fragments; map forwards the reader
 * to the invoke factory of Fragments and returns its result unchanged.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object PageInfoFragmentsCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.PageInfo.Fragments> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.PageInfo.Fragments = DiscoverFeedQuery.PageInfo.Fragments
      .invoke(responseReader)
}
