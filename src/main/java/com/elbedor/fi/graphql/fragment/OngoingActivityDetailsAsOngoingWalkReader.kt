/*
 * Function-object counterpart of the AsOngoingWalk mapper; it sends a response reader to the same
 * AsOngoingWalk factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object OngoingActivityDetailsAsOngoingWalkReader : Function1<ResponseReader,
    OngoingActivityDetails.AsOngoingWalk> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.AsOngoingWalk =
      OngoingActivityDetails.AsOngoingWalk.invoke(reader)
}
