/*
 * Reads one list item as a Position by passing it to the Position object reader, then casts the
 * result to a nullable Position.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader.ListItemReader

internal object AsOngoingWalkPositionListReader : Function1<ListItemReader, OngoingActivityDetails.Position?> {
  override fun invoke(reader: ListItemReader): OngoingActivityDetails.Position? =
      reader.readObject(AsOngoingWalkPositionObjectReader) as OngoingActivityDetails.Position?
}
