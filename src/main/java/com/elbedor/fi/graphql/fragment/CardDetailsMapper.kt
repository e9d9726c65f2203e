/*
 * Exposes the top-level CardDetails invoke through ResponseFieldMapper, building a whole
 * CardDetails from whatever ResponseReader is passed.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class CardDetailsMapper : ResponseFieldMapper<CardDetails> {
  override fun map(responseReader: ResponseReader): CardDetails =
      CardDetails.invoke(responseReader)
}
