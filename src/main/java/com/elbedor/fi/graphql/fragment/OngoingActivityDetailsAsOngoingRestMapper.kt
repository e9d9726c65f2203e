/*
 * Response field mapper for the AsOngoingRest case: map hands the reader to the AsOngoingRest
 * factory and returns its result unchanged, adding no logic of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsAsOngoingRestMapper : ResponseFieldMapper<OngoingActivityDetails.AsOngoingRest> {
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.AsOngoingRest =
      OngoingActivityDetails.AsOngoingRest.invoke(responseReader)
}
