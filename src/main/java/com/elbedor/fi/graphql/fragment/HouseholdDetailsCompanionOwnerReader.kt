/*
 * Function form of the Owner constructor, which the owners list item reader calls for each list
 * object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionOwnerReader : Function1<ResponseReader, HouseholdDetails.Owner> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.Owner(reader)
}
