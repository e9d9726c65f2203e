/*
 * Exposes CardDetails.Icon1's invoke through ResponseFieldMapper; AsWalkCardIconReader performs
 * the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Icon1Mapper : ResponseFieldMapper<CardDetails.Icon1> {
  override fun map(responseReader: ResponseReader): CardDetails.Icon1 =
      CardDetails.Icon1.invoke(responseReader)
}
