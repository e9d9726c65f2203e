/*
 * Reads one HouseholdUserDetails for a provisional caretaker by delegating to the fragment's
 * companion invoke on the reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object ProvisionalCaretakerHouseholdUserDetailsReader :
    Function1<ResponseReader, HouseholdUserDetails> {
  override fun invoke(reader: ResponseReader): HouseholdUserDetails =
      HouseholdUserDetails.invoke(reader)
}
