/*
 * A stateless singleton function from ResponseReader to FiFeedItemDetails.AsFiFeedActivityItem
 * that forwards the reader unchanged to AsFiFeedActivityItem.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object FiFeedItemDetailsAsFiFeedActivityItemReader :
    Function1<ResponseReader, FiFeedItemDetails.AsFiFeedActivityItem> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.AsFiFeedActivityItem =
      FiFeedItemDetails.AsFiFeedActivityItem.invoke(reader)
}
