/*
 * Function-object counterpart of the AsOngoingRest mapper; it sends a response reader to the same
 * AsOngoingRest factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object OngoingActivityDetailsAsOngoingRestCompanionReader : Function1<ResponseReader,
    OngoingActivityDetails.AsOngoingRest> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.AsOngoingRest =
      OngoingActivityDetails.AsOngoingRest.invoke(reader)
}
