/*
 * Exposes CardDetails.Message2's invoke through ResponseFieldMapper; AsLabeledCardMessageReader
 * performs the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Message2Mapper : ResponseFieldMapper<CardDetails.Message2> {
  override fun map(responseReader: ResponseReader): CardDetails.Message2 =
      CardDetails.Message2.invoke(responseReader)
}
