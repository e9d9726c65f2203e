/*
 * Function object that passes a response reader to the PresentUser2 factory and returns the
 * resulting value unchanged.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingRestPresentUserReader : Function1<ResponseReader, OngoingActivityDetails.PresentUser2> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.PresentUser2 =
      OngoingActivityDetails.PresentUser2.invoke(reader)
}
