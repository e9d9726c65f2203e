/*
 * Implements Apollo's ResponseFieldMapper for Position.Fragments by handing the whole reader to
 * Position.Fragments.invoke, with no parsing or state of its own.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Position

class PositionFragmentsMapper : ResponseFieldMapper<Position.Fragments> {
  override fun map(responseReader: ResponseReader): Position.Fragments =
      Position.Fragments.invoke(responseReader)
}
