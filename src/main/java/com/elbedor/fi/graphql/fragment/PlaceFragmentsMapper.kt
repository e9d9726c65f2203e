/*
 * Implements Apollo's ResponseFieldMapper for Place.Fragments by handing the whole reader to
 * Place.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Place

class PlaceFragmentsMapper : ResponseFieldMapper<Place.Fragments> {
  override fun map(responseReader: ResponseReader): Place.Fragments =
      Place.Fragments.invoke(responseReader)
}
