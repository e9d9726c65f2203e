/*
 * Singleton function object that builds a PlaceDetails fragment from a ResponseReader by
 * delegating to PlaceDetails.invoke.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.PlaceDetails

internal object PlaceDetailsReader : Function1<ResponseReader, PlaceDetails> {
  override operator fun invoke(reader: ResponseReader): PlaceDetails = PlaceDetails.invoke(reader)
}
