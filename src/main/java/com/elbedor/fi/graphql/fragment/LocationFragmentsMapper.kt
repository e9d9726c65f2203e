/*
 * Implements Apollo's ResponseFieldMapper for Location.Fragments by handing the whole reader to
 * Location.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Location

class LocationFragmentsMapper : ResponseFieldMapper<Location.Fragments> {
  override fun map(responseReader: ResponseReader): Location.Fragments =
      Location.Fragments.invoke(responseReader)
}
