/*
 * Exposes the HouseholdDetails.ExpiredInvite.Fragments constructor as an Apollo
 * ResponseFieldMapper, so an expired invite's fragments holder is built from the given reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsExpiredInviteFragmentsCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.ExpiredInvite.Fragments> {
  override fun map(reader: ResponseReader) = HouseholdDetails.ExpiredInvite.Fragments(reader)
}
