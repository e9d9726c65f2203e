/*
 * Function form of the ExpiredInvite constructor, which the expired invites list item reader calls
 * for each list object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionExpiredInviteReader : Function1<ResponseReader,
    HouseholdDetails.ExpiredInvite> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.ExpiredInvite(reader)
}
