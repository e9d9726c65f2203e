/*
 * Reads one element of a pets list: readObject opens the nested object, and
 * HouseholdDetailsCompanionPetReader builds the Pet from its reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionPetsItemReader : Function1<ResponseReader.ListItemReader,
    HouseholdDetails.Pet?> {
  override fun invoke(reader: ResponseReader.ListItemReader) =
      reader.readObject<HouseholdDetails.Pet> {
    HouseholdDetailsCompanionPetReader(it)
  }
}
