/*
 * Function form of the OutstandingInvite constructor, which the outstanding invites list item
 * reader calls for each list object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionOutstandingInviteReader : Function1<ResponseReader,
    HouseholdDetails.OutstandingInvite> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.OutstandingInvite(reader)
}
