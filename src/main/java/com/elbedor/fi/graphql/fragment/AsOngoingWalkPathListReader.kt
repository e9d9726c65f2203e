/*
 * Reads one list item as a Path by passing it to the Path object reader, then casts the result to
 * a nullable Path.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseReader.ListItemReader

internal object AsOngoingWalkPathListReader : Function1<ListItemReader, OngoingActivityDetails.Path?> {
  override fun invoke(reader: ListItemReader): OngoingActivityDetails.Path? = reader.readObject(AsOngoingWalkPathObjectReader)
      as OngoingActivityDetails.Path?
}
