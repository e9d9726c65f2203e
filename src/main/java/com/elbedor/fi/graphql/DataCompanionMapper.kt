/*
 * Maps DiscoverFeedQuery.Data from a ResponseReader through Apollo's ResponseFieldMapper
 * interface, leaving all of the work to Data.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

public object DataCompanionMapper : ResponseFieldMapper<DiscoverFeedQuery.Data> {
  override fun map(responseReader: ResponseReader): DiscoverFeedQuery.Data = DiscoverFeedQuery.Data
      .invoke(responseReader)
}
