/*
 * Exposes the HouseholdDetails.Caretaker.Fragments constructor as an Apollo ResponseFieldMapper,
 * building the caretaker's fragments holder from the given reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCaretakerFragmentsCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.Caretaker.Fragments> {
  override fun map(reader: ResponseReader) = HouseholdDetails.Caretaker.Fragments(reader)
}
