/*
 * Wraps FiFeedItemDetails.AsFiFeedActivityItem.invoke as an Apollo ResponseFieldMapper for that
 * item type.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsFiFeedActivityItemMapper : ResponseFieldMapper<FiFeedItemDetails.AsFiFeedActivityItem> {
  /**
   * The mapper keeps no fields, so it carries no state between calls.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.AsFiFeedActivityItem =
      FiFeedItemDetails.AsFiFeedActivityItem.invoke(responseReader)
}
