/*
 * Exposes the HouseholdDetails.OutstandingInvite constructor as an Apollo ResponseFieldMapper,
 * building one outstanding invite from each reader it receives.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsOutstandingInviteCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.OutstandingInvite> {
  override fun map(reader: ResponseReader) = HouseholdDetails.OutstandingInvite(reader)
}
