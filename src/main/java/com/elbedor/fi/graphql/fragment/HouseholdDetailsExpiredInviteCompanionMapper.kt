/*
 * Exposes the HouseholdDetails.ExpiredInvite constructor as an Apollo ResponseFieldMapper,
 * building one expired invite from each reader it receives.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsExpiredInviteCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.ExpiredInvite> {
  override fun map(reader: ResponseReader) = HouseholdDetails.ExpiredInvite(reader)
}
