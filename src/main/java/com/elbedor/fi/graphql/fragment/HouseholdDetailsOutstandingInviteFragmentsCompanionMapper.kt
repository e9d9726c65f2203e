/*
 * Exposes the HouseholdDetails.OutstandingInvite.Fragments constructor as an Apollo
 * ResponseFieldMapper, building an outstanding invite's fragments holder from the reader it is
 * given.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsOutstandingInviteFragmentsCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.OutstandingInvite.Fragments> {
  override fun map(reader: ResponseReader) =
      HouseholdDetails.OutstandingInvite.Fragments(reader)
}
