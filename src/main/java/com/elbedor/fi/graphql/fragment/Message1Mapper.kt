/*
 * Exposes CardDetails.Message1's invoke through ResponseFieldMapper; AsWalkCardMessageReader
 * performs the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Message1Mapper : ResponseFieldMapper<CardDetails.Message1> {
  override fun map(responseReader: ResponseReader): CardDetails.Message1 =
      CardDetails.Message1.invoke(responseReader)
}
