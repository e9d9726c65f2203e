/*
 * Passes a ResponseReader straight to the UserInviteDetails constructor, offering that
 * construction as a plain reader-to-object function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsExpiredInviteFragmentsCompanionUserInviteDetails :
    Function1<ResponseReader, UserInviteDetails> {
  override fun invoke(reader: ResponseReader) = UserInviteDetails(reader)
}
