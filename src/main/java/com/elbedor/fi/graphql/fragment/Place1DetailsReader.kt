/*
 * Stateless singleton function object that builds PlaceDetails by forwarding the reader to
 * PlaceDetails.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object Place1DetailsReader : (ResponseReader) -> PlaceDetails {
  override fun invoke(reader: ResponseReader): PlaceDetails = PlaceDetails.invoke(reader)
}
