/*
 * Exposes CardDetails.Message's invoke through ResponseFieldMapper; CardDetailsMessageReader
 * performs the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class MessageMapper : ResponseFieldMapper<CardDetails.Message> {
  override fun map(responseReader: ResponseReader): CardDetails.Message =
      CardDetails.Message.invoke(responseReader)
}
