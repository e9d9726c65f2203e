/*
 * Exposes the reader-based invoke of CardDetails.Message2.Fragments as a ResponseFieldMapper, so
 * mapper-driven Apollo code can build that type from a ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class CardDetailsMessage2FragmentsMapper : ResponseFieldMapper<CardDetails.Message2.Fragments> {
  override fun map(responseReader: ResponseReader): CardDetails.Message2.Fragments =
      CardDetails.Message2.Fragments.invoke(responseReader)
}
