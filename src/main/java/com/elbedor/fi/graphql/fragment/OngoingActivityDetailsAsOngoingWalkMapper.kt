/*
 * Response field mapper for the AsOngoingWalk case: map hands the reader to the AsOngoingWalk
 * factory and returns its result unchanged, adding no logic of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class OngoingActivityDetailsAsOngoingWalkMapper : ResponseFieldMapper<OngoingActivityDetails.AsOngoingWalk> {
  override fun map(responseReader: ResponseReader): OngoingActivityDetails.AsOngoingWalk =
      OngoingActivityDetails.AsOngoingWalk.invoke(responseReader)
}
