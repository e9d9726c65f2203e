/*
 * Reads one element of a caretakers list: readObject opens the nested object and hands its reader
 * to HouseholdDetailsCompanionCaretakerReader, which builds the Caretaker.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionCaretakersItemReader : Function1<ResponseReader.ListItemReader,
    HouseholdDetails.Caretaker?> {
  override fun invoke(reader: ResponseReader.ListItemReader) =
      reader.readObject<HouseholdDetails.Caretaker> {
    HouseholdDetailsCompanionCaretakerReader(it)
  }
}
