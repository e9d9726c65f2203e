/*
 * Function object mapping a response reader to an UncertaintyInfo2 by delegating all of the work
 * to that type's factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingRestUncertaintyInfoReader : Function1<ResponseReader, OngoingActivityDetails.UncertaintyInfo2>
    {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.UncertaintyInfo2 =
      OngoingActivityDetails.UncertaintyInfo2.invoke(reader)
}
