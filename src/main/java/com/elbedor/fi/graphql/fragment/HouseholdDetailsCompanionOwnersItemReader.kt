/*
 * Reads one element of an owners list by opening it with readObject and handing that reader to
 * HouseholdDetailsCompanionOwnerReader to build the Owner.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionOwnersItemReader : Function1<ResponseReader.ListItemReader,
    HouseholdDetails.Owner?> {
  override fun invoke(reader: ResponseReader.ListItemReader) =
      reader.readObject<HouseholdDetails.Owner> {
    HouseholdDetailsCompanionOwnerReader(it)
  }
}
