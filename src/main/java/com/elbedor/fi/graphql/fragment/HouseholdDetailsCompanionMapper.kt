/*
 * Exposes the HouseholdDetails constructor as an Apollo ResponseFieldMapper, building the whole
 * fragment from one ResponseReader.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCompanionMapper : ResponseFieldMapper<HouseholdDetails> {
  override fun map(reader: ResponseReader) = HouseholdDetails(reader)
}
