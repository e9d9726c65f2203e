/*
 * Builds a Location by passing the response reader straight to ActivityDetails.Location.invoke.
 * The unmatched-path list item reader calls it for each element.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ActivityDetailsAsUnmatchedPathLocationReader : Function1<ResponseReader, ActivityDetails.Location> {
  public override fun invoke(reader: ResponseReader): ActivityDetails.Location = reader.run {
      ActivityDetails.Location.invoke(this)
  }
}
