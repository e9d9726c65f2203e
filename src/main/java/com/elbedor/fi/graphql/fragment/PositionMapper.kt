/*
 * Implements ResponseFieldMapper for Position, where map passes the reader unchanged to
 * Position.invoke, so all field reading happens there.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.elbedor.fi.graphql.fragment.ActivityDetails.Position

class PositionMapper : ResponseFieldMapper<Position> {
  override fun map(responseReader: ResponseReader): Position = Position.invoke(responseReader)
}
