/*
 * Function form of the Caretaker constructor, which the caretakers list item reader calls for each
 * list object.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionCaretakerReader : Function1<ResponseReader,
    HouseholdDetails.Caretaker> {
  override fun invoke(reader: ResponseReader) = HouseholdDetails.Caretaker(reader)
}
