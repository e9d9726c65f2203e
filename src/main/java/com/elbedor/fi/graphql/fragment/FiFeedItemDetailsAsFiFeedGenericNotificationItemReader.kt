/*
 * A stateless singleton function from ResponseReader to
 * FiFeedItemDetails.AsFiFeedGenericNotificationItem that hands the reader unchanged to
 * AsFiFeedGenericNotificationItem.invoke for parsing.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object FiFeedItemDetailsAsFiFeedGenericNotificationItemReader :
    Function1<ResponseReader, FiFeedItemDetails.AsFiFeedGenericNotificationItem> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.AsFiFeedGenericNotificationItem =
      FiFeedItemDetails.AsFiFeedGenericNotificationItem.invoke(reader)
}
