/*
 * Exposes CardDetails.AsWalkCard's invoke through Apollo's ResponseFieldMapper interface, for
 * callers that take a mapper rather than a plain function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsWalkCardMapper : ResponseFieldMapper<CardDetails.AsWalkCard> {
  override fun map(responseReader: ResponseReader): CardDetails.AsWalkCard =
      CardDetails.AsWalkCard.invoke(responseReader)
}
