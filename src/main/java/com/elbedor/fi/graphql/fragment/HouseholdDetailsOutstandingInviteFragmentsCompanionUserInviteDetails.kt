/*
 * Hands a ResponseReader directly to the UserInviteDetails constructor, so that construction is
 * available as a plain reader-to-object function.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsOutstandingInviteFragmentsCompanionUserInviteDetails :
    Function1<ResponseReader, UserInviteDetails> {
  override fun invoke(reader: ResponseReader) = UserInviteDetails(reader)
}
