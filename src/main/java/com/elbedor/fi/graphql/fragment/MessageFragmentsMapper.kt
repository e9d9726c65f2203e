/*
 * Exposes the invoke of the Fragments type nested in CardDetails.Message through
 * ResponseFieldMapper, building it from whatever ResponseReader is passed.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class MessageFragmentsMapper : ResponseFieldMapper<CardDetails.Message.Fragments> {
  override fun map(responseReader: ResponseReader): CardDetails.Message.Fragments =
      CardDetails.Message.Fragments.invoke(responseReader)
}
