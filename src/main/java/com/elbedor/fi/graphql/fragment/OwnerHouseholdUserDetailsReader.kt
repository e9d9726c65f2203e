/*
 * Reads one HouseholdUserDetails from a response reader by delegating to the fragment's companion
 * invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object OwnerHouseholdUserDetailsReader : Function1<ResponseReader, HouseholdUserDetails> {
  override fun invoke(reader: ResponseReader): HouseholdUserDetails =
      HouseholdUserDetails.invoke(reader)
}
