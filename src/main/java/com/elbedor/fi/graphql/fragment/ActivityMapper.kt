/*
 * Exposes FiFeedItemDetails.Activity.invoke as an Apollo ResponseFieldMapper, so callers can map
 * an Activity from a reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ActivityMapper : ResponseFieldMapper<FiFeedItemDetails.Activity> {
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.Activity =
      FiFeedItemDetails.Activity.invoke(responseReader)
}
