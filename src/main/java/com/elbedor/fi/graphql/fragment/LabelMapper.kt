/*
 * Exposes CardDetails.Label's invoke through ResponseFieldMapper; AsLabeledCardLabelItemReader
 * performs the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class LabelMapper : ResponseFieldMapper<CardDetails.Label> {
  override fun map(responseReader: ResponseReader): CardDetails.Label =
      CardDetails.Label.invoke(responseReader)
}
