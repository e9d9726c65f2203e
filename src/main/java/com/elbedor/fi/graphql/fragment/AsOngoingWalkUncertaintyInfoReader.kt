/*
 * Function object mapping a response reader to an UncertaintyInfo1 by delegating all of the work
 * to that type's factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingWalkUncertaintyInfoReader : Function1<ResponseReader, OngoingActivityDetails.UncertaintyInfo1>
    {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.UncertaintyInfo1 =
      OngoingActivityDetails.UncertaintyInfo1.invoke(reader)
}
