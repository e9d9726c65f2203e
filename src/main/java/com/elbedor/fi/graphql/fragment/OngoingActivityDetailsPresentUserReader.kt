/*
 * Function object that passes a response reader to the PresentUser factory and returns the value
 * it builds.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object OngoingActivityDetailsPresentUserReader : Function1<ResponseReader,
    OngoingActivityDetails.PresentUser> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.PresentUser =
      OngoingActivityDetails.PresentUser.invoke(reader)
}
