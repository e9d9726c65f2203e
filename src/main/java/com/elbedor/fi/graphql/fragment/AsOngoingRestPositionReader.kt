/*
 * Function object that hands a response reader straight to the Position1 factory and returns
 * whatever it builds.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingRestPositionReader : Function1<ResponseReader, OngoingActivityDetails.Position1> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.Position1 =
      OngoingActivityDetails.Position1.invoke(reader)
}
