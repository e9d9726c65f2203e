/*
 * A singleton function that reads a FiFeedItemDetails.Body by handing the ResponseReader unchanged
 * to Body.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedGenericNotificationItemBodyReader : Function1<ResponseReader, FiFeedItemDetails.Body> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.Body =
      FiFeedItemDetails.Body.invoke(reader)
}
