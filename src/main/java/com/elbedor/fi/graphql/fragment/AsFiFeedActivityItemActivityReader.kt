/*
 * A singleton function object that turns a ResponseReader into FiFeedItemDetails.Activity by
 * calling Activity.invoke directly.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsFiFeedActivityItemActivityReader : Function1<ResponseReader, FiFeedItemDetails.Activity> {
  public override fun invoke(reader: ResponseReader): FiFeedItemDetails.Activity =
      FiFeedItemDetails.Activity.invoke(reader)
}
