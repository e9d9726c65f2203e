/*
 * Exposes CardDetails.Icon's invoke through ResponseFieldMapper; CardDetailsIconReader performs
 * the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class IconMapper : ResponseFieldMapper<CardDetails.Icon> {
  override fun map(responseReader: ResponseReader): CardDetails.Icon =
      CardDetails.Icon.invoke(responseReader)
}
