/*
 * ResponseFieldMapper for Place.Fragments with a nullable result type, so any null from
 * Fragments.invoke is passed to the caller unchanged.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PlaceFragmentsMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Place.Fragments?> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Place.Fragments? =
    CurrentUserHouseholdsQuery.Place.Fragments.invoke(responseReader)
}
