/*
 * Stateless singleton function object that builds a LocationPoint by forwarding the reader to
 * LocationPoint.invoke.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader

internal object LocationPointReader : (ResponseReader) -> LocationPoint {
  override fun invoke(reader: ResponseReader): LocationPoint = LocationPoint.invoke(reader)
}
