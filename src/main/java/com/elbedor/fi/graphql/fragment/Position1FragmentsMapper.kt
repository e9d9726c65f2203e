/*
 * Implements Apollo's ResponseFieldMapper for Position1.Fragments by handing the whole reader to
 * Position1.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Position1

class Position1FragmentsMapper : ResponseFieldMapper<Position1.Fragments> {
  override fun map(responseReader: ResponseReader): Position1.Fragments =
      Position1.Fragments.invoke(responseReader)
}
