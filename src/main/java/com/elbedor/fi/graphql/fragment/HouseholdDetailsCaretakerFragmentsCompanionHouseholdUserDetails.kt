/*
 * Passes a ResponseReader straight to the HouseholdUserDetails constructor, so that construction
 * can be used wherever a reader-to-object function is expected.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCaretakerFragmentsCompanionHouseholdUserDetails :
    Function1<ResponseReader, HouseholdUserDetails> {
  override fun invoke(reader: ResponseReader) = HouseholdUserDetails(reader)
}
