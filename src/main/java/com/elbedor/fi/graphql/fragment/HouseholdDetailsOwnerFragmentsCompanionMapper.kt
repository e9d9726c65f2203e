/*
 * Exposes the HouseholdDetails.Owner.Fragments constructor as an Apollo ResponseFieldMapper,
 * building an owner's fragments holder from the given reader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsOwnerFragmentsCompanionMapper :
    ResponseFieldMapper<HouseholdDetails.Owner.Fragments> {
  override fun map(reader: ResponseReader) = HouseholdDetails.Owner.Fragments(reader)
}
