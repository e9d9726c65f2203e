/*
 * Exposes the HouseholdDetails.Caretaker constructor as an Apollo ResponseFieldMapper, building
 * one caretaker from each ResponseReader it is given.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object HouseholdDetailsCaretakerCompanionMapper : ResponseFieldMapper<HouseholdDetails.Caretaker> {
  override fun map(reader: ResponseReader) = HouseholdDetails.Caretaker(reader)
}
