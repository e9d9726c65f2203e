/*
 * Writes the Positions in list order, each as an object through that Position's own marshaller;
 * when the list is null nothing is written.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter.ListItemWriter

internal object AsOngoingWalkPositionsMarshaller : Function2<List<OngoingActivityDetails.Position>?, ListItemWriter,
    Unit> {
  override fun invoke(list: List<OngoingActivityDetails.Position>?, listItemWriter: ListItemWriter) {
    list?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
  }
}
