/*
 * Wraps OngoingActivityDetails.UncertaintyInfo2.Fragments parsing as an untyped
 * ResponseFieldMapper, returning whatever that invoke builds from the reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsUncertaintyInfo2FragmentsMapper : ResponseFieldMapper<Any> {
  override fun map(reader: ResponseReader): Any =
      OngoingActivityDetails.UncertaintyInfo2.Fragments.invoke(reader)
}
