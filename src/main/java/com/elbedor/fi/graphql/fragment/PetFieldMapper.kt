/*
 * Maps a response reader to one HouseholdDetails.Pet by delegating to Pet.invoke, for use where a
 * ResponseFieldMapper is required.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PetFieldMapper : ResponseFieldMapper<HouseholdDetails.Pet> {
  override fun map(responseReader: ResponseReader): HouseholdDetails.Pet =
      HouseholdDetails.Pet.invoke(responseReader)
}
