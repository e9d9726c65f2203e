/*
 * Exposes Place.invoke as an Apollo ResponseFieldMapper; the nullable return type lets a null
 * Place result reach callers unchanged.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PlaceMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Place?> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Place? =
    CurrentUserHouseholdsQuery.Place.invoke(responseReader)
}
