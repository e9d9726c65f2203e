/*
 * Reads one element of a provisional caretakers list by opening it with readObject and passing
 * construction to HouseholdDetailsCompanionProvisionalCaretakerReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionProvisionalCaretakersItemReader : Function1<ResponseReader.ListItemReader,
    HouseholdDetails.ProvisionalCaretaker?> {
  override fun invoke(reader: ResponseReader.ListItemReader) =
      reader.readObject<HouseholdDetails.ProvisionalCaretaker> {
    HouseholdDetailsCompanionProvisionalCaretakerReader(it)
  }
}
