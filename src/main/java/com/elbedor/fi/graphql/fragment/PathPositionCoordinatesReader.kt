/*
 * Stateless singleton function object that turns a ResponseReader into PositionCoordinates by
 * forwarding it to PositionCoordinates.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object PathPositionCoordinatesReader : (ResponseReader) -> PositionCoordinates {
  override fun invoke(reader: ResponseReader): PositionCoordinates =
      PositionCoordinates.invoke(reader)
}
