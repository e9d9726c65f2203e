/*
 * Wraps the reader-based invoke of CardDetails.Walk as a ResponseFieldMapper, building one Walk
 * from the given ResponseReader on each map call.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class CardDetailsWalkMapper : ResponseFieldMapper<CardDetails.Walk> {
  override fun map(responseReader: ResponseReader): CardDetails.Walk =
      CardDetails.Walk.invoke(responseReader)
}
