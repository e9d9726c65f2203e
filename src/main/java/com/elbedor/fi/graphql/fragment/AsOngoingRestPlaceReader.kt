/*
 * Function object that turns a response reader into a Place by handing it straight to the Place
 * factory.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object AsOngoingRestPlaceReader : Function1<ResponseReader, OngoingActivityDetails.Place> {
  override fun invoke(reader: ResponseReader): OngoingActivityDetails.Place =
      OngoingActivityDetails.Place.invoke(reader)
}
