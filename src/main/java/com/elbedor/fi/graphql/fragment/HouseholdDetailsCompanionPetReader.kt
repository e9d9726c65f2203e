/*
 * Function form of the Pet constructor, which the pets list item reader calls for each list
 * object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionPetReader : Function1<ResponseReader, HouseholdDetails.Pet> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.Pet(reader)
}
