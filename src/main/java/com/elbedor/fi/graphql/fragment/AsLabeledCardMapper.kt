/*
 * Exposes CardDetails.AsLabeledCard's invoke through Apollo's ResponseFieldMapper interface, for
 * callers that take a mapper rather than a plain function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AsLabeledCardMapper : ResponseFieldMapper<CardDetails.AsLabeledCard> {
  override fun map(responseReader: ResponseReader): CardDetails.AsLabeledCard =
      CardDetails.AsLabeledCard.invoke(responseReader)
}
