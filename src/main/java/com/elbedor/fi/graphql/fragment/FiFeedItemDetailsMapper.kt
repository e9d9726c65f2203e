/*
 * Exposes FiFeedItemDetails.invoke as an Apollo ResponseFieldMapper, reading the FiFeedItemDetails
 * model from the reader it is given.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class FiFeedItemDetailsMapper : ResponseFieldMapper<FiFeedItemDetails> {
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails =
      FiFeedItemDetails.invoke(responseReader)
}
