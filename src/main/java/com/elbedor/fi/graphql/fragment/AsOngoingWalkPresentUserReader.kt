/*
 * Function object that passes a response reader to the PresentUser1 factory and returns the value
 * it builds.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingWalkPresentUserReader : Function1<ResponseReader, OngoingActivityDetails.PresentUser1> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.PresentUser1 =
      OngoingActivityDetails.PresentUser1.invoke(reader)
}
