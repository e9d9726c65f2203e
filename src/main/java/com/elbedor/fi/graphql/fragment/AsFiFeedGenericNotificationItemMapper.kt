/*
 * Wraps FiFeedItemDetails.AsFiFeedGenericNotificationItem.invoke as an Apollo ResponseFieldMapper
 * for that item type.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsFiFeedGenericNotificationItemMapper :
    ResponseFieldMapper<FiFeedItemDetails.AsFiFeedGenericNotificationItem> {
  /**
   * The mapper keeps no state, so one instance can be reused across map calls.
   */
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.AsFiFeedGenericNotificationItem =
      FiFeedItemDetails.AsFiFeedGenericNotificationItem.invoke(responseReader)
}
