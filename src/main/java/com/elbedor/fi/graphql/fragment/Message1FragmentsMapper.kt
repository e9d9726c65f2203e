/*
 * Exposes the invoke of the Fragments type nested in CardDetails.Message1 through
 * ResponseFieldMapper, building it from whatever ResponseReader is passed.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Message1FragmentsMapper : ResponseFieldMapper<CardDetails.Message1.Fragments> {
  override fun map(responseReader: ResponseReader): CardDetails.Message1.Fragments =
      CardDetails.Message1.Fragments.invoke(responseReader)
}
