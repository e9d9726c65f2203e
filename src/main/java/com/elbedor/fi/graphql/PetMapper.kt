/*
 * Wraps Pet.invoke in Apollo's ResponseFieldMapper interface, so a Pet can be read by passing a
 * mapper instance to the reader.
 */
package com.elbedor.fi.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PetMapper : ResponseFieldMapper<CurrentUserHouseholdsQuery.Pet> {
  override fun map(responseReader: ResponseReader): CurrentUserHouseholdsQuery.Pet =
    CurrentUserHouseholdsQuery.Pet.invoke(responseReader)
}
