/*
 * Writes the Paths in list order, each as an object through that Path's own marshaller; a null
 * list writes no items at all.
 */
package com.elbedor.fi.graphql.fragment

import com.apollographql.apollo.api.internal.ResponseWriter.ListItemWriter

internal object AsOngoingWalkPathsMarshaller : Function2<List<OngoingActivityDetails.Path>?, ListItemWriter, Unit> {
  override fun invoke(list: List<OngoingActivityDetails.Path>?, listItemWriter: ListItemWriter) {
    list?.forEach { value -> listItemWriter.writeObject(value.marshaller()) }
  }
}
