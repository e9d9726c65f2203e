/*
 * Top-level response field mapper that builds a whole OngoingActivityDetails value by passing the
 * reader to its factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsMapper : ResponseFieldMapper<OngoingActivityDetails> {
  override fun map(responseReader: ResponseReader): OngoingActivityDetails = OngoingActivityDetails.invoke(responseReader)
}
