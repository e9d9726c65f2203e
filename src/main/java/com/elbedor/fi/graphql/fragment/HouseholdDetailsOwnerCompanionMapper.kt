/*
 * Exposes the HouseholdDetails.Owner constructor as an Apollo ResponseFieldMapper, building one
 * owner from each reader it receives.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsOwnerCompanionMapper : ResponseFieldMapper<HouseholdDetails.Owner> {
  override fun map(reader: ResponseReader) = HouseholdDetails.Owner(reader)
}
