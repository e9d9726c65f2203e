/*
 * Exposes CardDetails.Icon2's invoke through ResponseFieldMapper; AsLabeledCardIconReader performs
 * the same conversion as a plain function object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class Icon2Mapper : ResponseFieldMapper<CardDetails.Icon2> {
  override fun map(responseReader: ResponseReader): CardDetails.Icon2 =
      CardDetails.Icon2.invoke(responseReader)
}
