/*
 * Exposes FiFeedItemDetails.Body.invoke as an Apollo ResponseFieldMapper, forwarding the given
 * reader unchanged and keeping no state.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BodyMapper : ResponseFieldMapper<FiFeedItemDetails.Body> {
  public override fun map(responseReader: ResponseReader): FiFeedItemDetails.Body =
      FiFeedItemDetails.Body.invoke(responseReader)
}
