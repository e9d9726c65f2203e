/*
 * Implements Apollo's ResponseFieldMapper for Place1.Fragments by handing the whole reader to
 * Place1.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Place1

class Place1FragmentsMapper : ResponseFieldMapper<Place1.Fragments> {
  override fun map(responseReader: ResponseReader): Place1.Fragments =
      Place1.Fragments.invoke(responseReader)
}
