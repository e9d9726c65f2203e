/*
 * Function form of the ProvisionalCaretaker constructor, which the provisional caretakers list
 * item reader calls for each list object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionProvisionalCaretakerReader : Function1<ResponseReader,
    HouseholdDetails.ProvisionalCaretaker> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.ProvisionalCaretaker(reader)
}
