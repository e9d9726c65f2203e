/*
 * Implements ResponseFieldMapper for Place, where map passes the reader unchanged to Place.invoke,
 * so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Place

class PlaceMapper : ResponseFieldMapper<Place> {
  override fun map(responseReader: ResponseReader): Place = Place.invoke(responseReader)
}
