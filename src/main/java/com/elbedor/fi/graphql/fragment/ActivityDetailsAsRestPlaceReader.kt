/*
 * Function object that builds a Place by forwarding the response reader to
 * ActivityDetails.Place.invoke, as a reader-to-value function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsRestPlaceReader : Function1<ResponseReader, ActivityDetails.Place> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Place = reader.run {
      ActivityDetails.Place.invoke(this)
  }
}
